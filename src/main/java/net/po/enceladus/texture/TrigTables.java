package net.po.enceladus.texture;

/**
 * Trigonometry in degrees. Rotations follow glRotatef (right-handed, counter-clockwise looking
 * down the axis), so a yaw a about Y turns (0,0,-1) into (-sin a, 0, -cos a), the direction
 * SceneNode.updateOrientation builds.
 */
public final class TrigTables {

	private static final float RAD = 0.017453292f;

	private TrigTables() {
	}

	public static float cos(float deg) {
		return (float) Math.cos(deg * RAD);
	}

	public static float sin(float deg) {
		return (float) Math.sin(deg * RAD);
	}

	/**
	 * Angle of the vector (x, y) in degrees, -180..180; (1,0) gives 0 and (0,1) gives 90.
	 */
	public static float atan2Degrees(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	/**
	 * a - b brought into -180..180.
	 */
	public static float angleDifference(float a, float b) {
		float d = (a - b) % 360.0f;
		if (d > 180.0f) {
			d -= 360.0f;
		} else if (d < -180.0f) {
			d += 360.0f;
		}
		return d;
	}

	/**
	 * out = Rx(ax) * Ry(ay) * Rz(az) * (x, y, z): the point turned as ModelRenderer turns a node
	 * with those angles (glRotatef about X, then Y, then Z).
	 */
	public static void rotateXYZ(float ax, float ay, float az, float x, float y, float z, float[] out) {
		rotateZ(az, x, y, z, out);
		rotateY(ay, out[0], out[1], out[2], out);
		rotateX(ax, out[0], out[1], out[2], out);
	}

	/**
	 * out = Rz(az) * Ry(ay) * Rx(ax) * (x, y, z): the reverse order of rotateXYZ.
	 */
	public static void rotateZYX(float ax, float ay, float az, float x, float y, float z, float[] out) {
		rotateX(ax, x, y, z, out);
		rotateY(ay, out[0], out[1], out[2], out);
		rotateZ(az, out[0], out[1], out[2], out);
	}

	private static void rotateX(float angle, float x, float y, float z, float[] out) {
		float c = cos(angle);
		float s = sin(angle);
		out[0] = x;
		out[1] = c * y - s * z;
		out[2] = s * y + c * z;
	}

	public static void rotateY(float angle, float x, float y, float z, float[] out) {
		float c = cos(angle);
		float s = sin(angle);
		out[0] = c * x + s * z;
		out[1] = y;
		out[2] = c * z - s * x;
	}

	private static void rotateZ(float angle, float x, float y, float z, float[] out) {
		float c = cos(angle);
		float s = sin(angle);
		out[0] = c * x - s * y;
		out[1] = s * x + c * y;
		out[2] = z;
	}

	/**
	 * Dot product of two 2-D vectors.
	 */
	public static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1];
	}

	/**
	 * Scales a 2-D vector to unit length in place; a zero vector stays zero.
	 */
	public static void normalize(float[] v) {
		float len = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1]);
		if (len > 0.0f) {
			v[0] /= len;
			v[1] /= len;
		}
	}
}
