/*
 * Positions a camera node, turns its field of view and perspective setting into half sizes for the
 * near and far rectangles, and from its position, target and up vector rebuilds eight frustum
 * corners and six planes kept in public fields. The half sizes stay zero until setWideAngle,
 * setZoom or setPerspective runs updateProjection, so one of them must come before computeFrustum,
 * or each corner collapses onto its rectangle's center. follow moves the camera relative to
 * another node using the distance, height and tracking set beforehand. computeFrustum reads the
 * current position, target and up vector, so it belongs after any move.
 */
package net.po.enceladus.scene;

import net.po.enceladus.core.GameConfig;

public final class Camera extends SceneNode {
	/**
	 * Frustum corners, written only by computeFrustum. Corners 0 to 3 lie on the near rectangle
	 * and 4 to 7 on the far one. In each group 0/4 is up-left, 1/5 up-right, 2/6 down-left and 3/7
	 * down-right, where up is the rebuilt camera up axis and right is the side axis.
	 */
	public float corner2Z;
	public float corner0X;
	public float corner0Y;
	public float corner0Z;
	public float corner1X;
	public float corner1Y;
	public float corner1Z;
	public float corner2X;
	public float corner2Y;

	public float corner3X;
	public float corner3Y;
	public float corner3Z;
	public float corner4X;
	public float corner4Y;
	public float corner4Z;
	public float corner5X;
	public float corner5Y;
	public float corner5Z;
	public float corner6X;
	public float corner6Y;
	public float corner6Z;
	public float corner7X;
	public float corner7Y;
	public float corner7Z;

	/**
	 * Centers of the near and far rectangles, on the line from the position toward the target.
	 */
	private float nearCenterX;
	private float nearCenterY;
	private float nearCenterZ;
	private float farCenterX;
	private float farCenterY;
	private float farCenterZ;
	/**
	 * Half extents of the near and far rectangles, set by updateProjection and zero until it first
	 * runs.
	 */
	private float halfNearHeight;
	private float halfNearWidth;
	private float halfFarHeight;
	private float halfFarWidth;
	/**
	 * Vertical angle in degrees. Writing this public field directly changes nothing until one of
	 * the setters runs updateProjection.
	 */
	public float fieldOfView = 45f;
	/**
	 * Distances along the view direction from the position to the near and far rectangles.
	 */
	private float nearPlane = 0.1F;
	private float farPlane = 1000F;
	/**
	 * When false, updateProjection builds a fixed-size box instead of a widening volume.
	 */
	public boolean perspective = true;

	/**
	 * Plane i holds the points p where normal·p + planeOffset[i] = 0. Index 0 is top, 1 bottom, 2
	 * left, 3 right, 4 near and 5 far, as computeFrustum builds them.
	 */
	public float[] planeNormalX;
	public float[] planeNormalY;
	public float[] planeNormalZ;
	public float[] planeOffset;

	/**
	 * For each plane, the corner its offset is measured from.
	 */
	private float[] planePointX;
	private float[] planePointY;
	private float[] planePointZ;
	/**
	 * Any vector shorter than this is treated as length zero, and its unit vector becomes the zero
	 * vector.
	 */
	private float epsilon;

	/**
	 * Every per-plane array is sized six, one slot per frustum plane; the projection half sizes
	 * are left at zero here.
	 */
	public Camera(float f) {
		super(0, 0, f);
		float[] array = new float[] { 40f, 140f, 290f };
		planeNormalX = new float[6];
		planeNormalY = new float[6];
		planeNormalZ = new float[6];
		planeOffset = new float[6];
		planePointX = new float[6];
		planePointY = new float[6];
		planePointZ = new float[6];
		epsilon = 1.0E-04f;
	}

	/**
	 * In perspective mode, half height = distance × tan(fov/2), where 0.017453292 converts degrees
	 * to radians. For fov 45, tan(22.5°) ≈ 0.414, which gives about 0.0414 at the near distance
	 * 0.1 and 414 at the far distance 1000. Widths are the heights times the screen aspect ratio.
	 */
	private void updateProjection() {
		float aspect = GameConfig.screenWidth / GameConfig.screenHeight;
		float hfovY = (float) Math.tan(fieldOfView * 0.017453292F * 0.5);
		if (this.perspective) {
			halfNearHeight = nearPlane * hfovY;
			halfNearWidth = halfNearHeight * aspect;
			halfFarHeight = farPlane * hfovY;
			halfFarWidth = halfFarHeight * aspect;
		} else {
			halfNearHeight = 50F;
			halfNearWidth = 50F * aspect;
			halfFarHeight = 50F;
			halfFarWidth = aspect * 50F;

		}
	}

	public final void setWideAngle() {
		// Same value that setZoom(1) gives.
		this.fieldOfView = 60f;
		updateProjection();
	}

	public final void setPerspective(boolean enabled) {
		this.perspective = enabled;
		updateProjection();
	}

	/**
	 * Settings read by follow; they stay false and zero until their setters run.
	 */
	private boolean tracking;
	private float height;
	private float distance;

	/**
	 * Tracking: stands distance along the node's direction (behind it when negative) and height
	 * above it, looking at it. Otherwise stands distance along its own direction from the node.
	 * Uses the distance and height set before this call.
	 */
	public final void follow(final SceneNode node) {
		if (tracking) {
			// Only the node's X and Z direction components are used here. Example: a node at
			// (0,0,0) with dir (0,0,1), distance -10 and height 5 puts the camera at (0,5,-10).
			setPosition(node.posX + node.dirX * distance, node.posY + height, node.posZ + node.dirZ * distance);
			lookAt(node);
		} else {
			// Ignores height and the node's direction, and does not call lookAt, so the view
			// direction is left as it was.
			setPosition(node.posX + dirX * distance, node.posY + dirY * distance, node.posZ + dirZ * distance);
		}
	}

	public final void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	public final void setHeight(float height) {
		this.height = height;
	}

	public final void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * Scales the wide angle: 1 gives 60 degrees, 0.5 gives 30.
	 */
	public final void setZoom(float zoom) {
		this.fieldOfView = 60f * zoom;
		updateProjection();
	}

	/**
	 * Rolls the view by angle degrees.
	 */
	public final void setAngle(float angle) {
		this.depth = angle;
		updateOrientation(0);
	}

	// rebuilds the eight frustum corners and the six clipping planes from position and target
	public final void computeFrustum() {
		// v is the unit vector from the target back to the camera, the reverse of the view
		// direction. With the camera on its target, v and every axis derived from it are zero, so
		// all corners collapse onto the position and all plane normals become zero.
		float dx = this.posX - this.getTargetX();
		float dy = this.posY - this.getTargetY();
		float dz = this.posZ - this.getTargetZ();
		float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		float vX, vY, vZ;
		if (len < epsilon && len > -epsilon) {
			vX = 0f;
			vY = 0f;
			vZ = 0f;
		} else {
			len = 1.0F / len;
			vX = dx * len;
			vY = dy * len;
			vZ = dz * len;
		}
		// u = up × v is the camera's right axis; it comes out zero when up is parallel to v.
		dx = upY * vZ - upZ * vY;
		dy = upZ * vX - upX * vZ;
		dz = upX * vY - upY * vX;
		len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		float uX, uY, uZ;
		if (len < epsilon && len > -epsilon) {
			uZ = 0f;
			uY = 0f;
			uX = 0f;
		} else {
			len = 1.0F / len;
			uX = dx * len;
			uY = dy * len;
			uZ = dz * len;
		}
		// c = v × u is the true up axis, perpendicular to both, so v, u and c are orthonormal
		// unless an earlier step fell into the zero case.
		dx = vY * uZ - vZ * uY;
		dy = vZ * uX - vX * uZ;
		dz = vX * uY - vY * uX;
		len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		float cX, cY, cZ;
		if (len < epsilon && len > -epsilon) {
			cX = 0f;
			cY = 0f;
			cZ = 0f;
		} else {
			len = 1.0F / len;
			cX = dx * len;
			cY = dy * len;
			cZ = dz * len;
		}
		// Subtracting v moves toward the target, so the near center sits nearPlane units in front
		// of the camera and the far center farPlane units in front.
		this.nearCenterX = this.posX - nearPlane * vX;
		this.nearCenterY = this.posY - nearPlane * vY;
		this.nearCenterZ = this.posZ - nearPlane * vZ;
		this.farCenterX = this.posX - vX * farPlane;
		this.farCenterY = this.posY - vY * farPlane;
		this.farCenterZ = this.posZ - vZ * farPlane;
		float hnhX = halfNearHeight * cX;
		float hnhY = halfNearHeight * cY;
		float hnhZ = halfNearHeight * cZ;
		float hnwX = halfNearWidth * uX;
		float hnwY = halfNearWidth * uY;
		float hnwZ = halfNearWidth * uZ;
		// Each corner sits ±halfNearHeight along c and ±halfNearWidth along u from the near
		// center.
		this.corner0X = this.nearCenterX + hnhX - hnwX;
		this.corner0Y = this.nearCenterY + hnhY - hnwY;
		this.corner0Z = this.nearCenterZ + hnhZ - hnwZ;
		this.corner1X = this.nearCenterX + hnhX + hnwX;
		this.corner1Y = this.nearCenterY + hnhY + hnwY;
		this.corner1Z = this.nearCenterZ + hnhZ + hnwZ;
		this.corner2X = this.nearCenterX - hnhX - hnwX;
		this.corner2Y = this.nearCenterY - hnhY - hnwY;
		this.corner2Z = this.nearCenterZ - hnhZ - hnwZ;
		this.corner3X = this.nearCenterX - hnhX + hnwX;
		this.corner3Y = this.nearCenterY - hnhY + hnwY;
		this.corner3Z = this.nearCenterZ - hnhZ + hnwZ;
		float hfhX = halfFarHeight * cX;
		float hfhY = halfFarHeight * cY;
		float hfhZ = halfFarHeight * cZ;
		float hfwX = uX * halfFarWidth;
		float hfwY = uY * halfFarWidth;
		float hfwZ = uZ * halfFarWidth;
		this.corner4X = this.farCenterX + hfhX - hfwX;
		this.corner4Y = this.farCenterY + hfhY - hfwY;
		this.corner4Z = this.farCenterZ + hfhZ - hfwZ;
		this.corner5X = this.farCenterX + hfhX + hfwX;
		this.corner5Y = this.farCenterY + hfhY + hfwY;
		this.corner5Z = this.farCenterZ + hfhZ + hfwZ;
		this.corner6X = this.farCenterX - hfhX - hfwX;
		this.corner6Y = this.farCenterY - hfhY - hfwY;
		this.corner6Z = this.farCenterZ - hfhZ - hfwZ;
		this.corner7X = this.farCenterX - hfhX + hfwX;
		this.corner7Y = this.farCenterY - hfhY + hfwY;
		this.corner7Z = this.farCenterZ - hfhZ + hfwZ;

		// Each plane takes two edges from one corner, and its normal is edgeB × edgeA, normalized.
		// For the near plane, edgeA = −2·halfNearWidth·u and edgeB = −2·halfNearHeight·c, so the
		// normal is c × u = −v, pointing toward the target. The far plane works out to +v,
		// pointing back toward the camera.
		for (int index = 0; index < 6; index++) {
			float edgeAX;
			float edgeBX;
			float edgeAY;
			float edgeBY;
			float edgeAZ;
			float edgeBZ;
			switch (index) {
			case 0:
				edgeAX = this.corner1X - this.corner0X;
				edgeBX = this.corner4X - this.corner0X;
				edgeAY = this.corner1Y - this.corner0Y;
				edgeBY = this.corner4Y - this.corner0Y;
				edgeAZ = this.corner1Z - this.corner0Z;
				edgeBZ = this.corner4Z - this.corner0Z;
				this.planePointX[index] = this.corner0X;
				this.planePointY[index] = this.corner0Y;
				this.planePointZ[index] = this.corner0Z;
				break;
			case 1:
				edgeAX = this.corner2X - this.corner3X;
				edgeBX = this.corner7X - this.corner3X;
				edgeAY = this.corner2Y - this.corner3Y;
				edgeBY = this.corner7Y - this.corner3Y;
				edgeAZ = this.corner2Z - this.corner3Z;
				edgeBZ = this.corner7Z - this.corner3Z;
				this.planePointX[index] = this.corner3X;
				this.planePointY[index] = this.corner3Y;
				this.planePointZ[index] = this.corner3Z;
				break;
			case 2:
				edgeAX = this.corner0X - this.corner2X;
				edgeBX = this.corner6X - this.corner2X;
				edgeAY = this.corner0Y - this.corner2Y;
				edgeBY = this.corner6Y - this.corner2Y;
				edgeAZ = this.corner0Z - this.corner2Z;
				edgeBZ = this.corner6Z - this.corner2Z;
				this.planePointX[index] = this.corner2X;
				this.planePointY[index] = this.corner2Y;
				this.planePointZ[index] = this.corner2Z;
				break;
			case 3:
				edgeAX = this.corner3X - this.corner1X;
				edgeBX = this.corner7X - this.corner1X;
				edgeAY = this.corner3Y - this.corner1Y;
				edgeBY = this.corner7Y - this.corner1Y;
				edgeAZ = this.corner3Z - this.corner1Z;
				edgeBZ = this.corner7Z - this.corner1Z;
				this.planePointX[index] = this.corner1X;
				this.planePointY[index] = this.corner1Y;
				this.planePointZ[index] = this.corner1Z;
				break;
			case 4:
				edgeAX = this.corner0X - this.corner1X;
				edgeBX = this.corner3X - this.corner1X;
				edgeAY = this.corner0Y - this.corner1Y;
				edgeBY = this.corner3Y - this.corner1Y;
				edgeAZ = this.corner0Z - this.corner1Z;
				edgeBZ = this.corner3Z - this.corner1Z;
				this.planePointX[index] = this.corner1X;
				this.planePointY[index] = this.corner1Y;
				this.planePointZ[index] = this.corner1Z;
				break;
			case 5:
				edgeAX = this.corner5X - this.corner4X;
				edgeBX = this.corner6X - this.corner4X;
				edgeAY = this.corner5Y - this.corner4Y;
				edgeBY = this.corner6Y - this.corner4Y;
				edgeAZ = this.corner5Z - this.corner4Z;
				edgeBZ = this.corner6Z - this.corner4Z;
				this.planePointX[index] = this.corner4X;
				this.planePointY[index] = this.corner4Y;
				this.planePointZ[index] = this.corner4Z;
				break;
			// Never taken because index stays between 0 and 5. It lets Java see every edge
			// variable assigned before use.
			default:
				continue;
			}
			float dx1 = edgeBY * edgeAZ - edgeBZ * edgeAY;
			float dy1 = edgeBZ * edgeAX - edgeAZ * edgeBX;
			float dz1 = edgeBX * edgeAY - edgeBY * edgeAX;
			float crossLen = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1 + dz1 * dz1);
			float cross2X, cross2Y, cross2Z;
			if (crossLen < this.epsilon && crossLen > -this.epsilon) {
				cross2X = 0f;
				cross2Y = 0f;
				cross2Z = 0f;
			} else {
				crossLen = 1.0F / crossLen;
				cross2X = dx1 * crossLen;
				cross2Y = dy1 * crossLen;
				cross2Z = dz1 * crossLen;
			}
			this.planeNormalX[index] = cross2X;
			this.planeNormalY[index] = cross2Y;
			this.planeNormalZ[index] = cross2Z;
			// The offset is −(n·p), where p is the plane's corner, so n·x + offset is zero on the
			// plane. With a zero normal the offset is zero too.
			this.planeOffset[index] = -(this.planeNormalX[index] * this.planePointX[index] + this.planeNormalY[index] * this.planePointY[index] + this.planePointZ[index]
					* this.planeNormalZ[index]);
		}
	}
}
