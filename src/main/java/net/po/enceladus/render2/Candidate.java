package net.po.enceladus.render2;

import java.nio.FloatBuffer;

import net.po.enceladus.render.VertexData;
import net.po.enceladus.scene.MaterialNode;

/**
 * One mesh of a loaded object whose name matched a ListenerRegistry prefix. A mesh named
 * "sector3_a" under prefix "sector" gives name "3", label "a" and id 3. When its registry is
 * flagged loaded, the mesh's triangle positions (9 floats per triangle, object coordinates) are
 * bound, and the collision tests below run against them; the bounds are those of the triangles.
 */
public final class Candidate implements Comparable {
	/** Default kind: a wall of this kind applies only in the sector equal to its id. */
	public static final int ANY_KIND = 0;
	/** Kind set on candidates whose name is their number. */
	public static final int NUMBERED = 1;

	public String name;
	public String label;
	/** The number in the name, or -1 when the name holds none. */
	public int id;
	public int kind;
	public int mode;
	/** Natural order; starts equal to id. */
	public int order;

	public float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
	public float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

	private ListenerRegistry owner;
	private MaterialNode node;
	private VertexData vertexData;
	private FloatBuffer vertices;

	public Candidate(final String pname, final String sname, final ListenerRegistry owner) {
		this.name = pname;
		this.label = sname;
		this.owner = owner;
		this.kind = ANY_KIND;
		int number;
		try {
			number = Integer.parseInt(pname);
		} catch (NumberFormatException e) {
			number = -1;
		}
		this.id = number;
		this.order = number;
	}

	public final void bind(final MaterialNode node, final VertexData vertexData) {
		this.node = node;
		this.vertexData = vertexData;
	}

	/**
	 * Keeps the positions for the collision tests and takes the bounds from them.
	 */
	public final void bindBuffer(final FloatBuffer vertices) {
		this.vertices = vertices;
		int n = vertices.limit() / 3;
		for (int i = 0; i < n; i++) {
			float x = vertices.get(i * 3);
			float y = vertices.get(i * 3 + 1);
			float z = vertices.get(i * 3 + 2);
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			minZ = Math.min(minZ, z);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);
			maxZ = Math.max(maxZ, z);
		}
	}

	public final ListenerRegistry getListener() {
		return owner;
	}

	public final MaterialNode getNode() {
		return node;
	}

	public final MaterialNode getAnchor() {
		return node;
	}

	public final MaterialNode getDetails() {
		return node;
	}

	public final VertexData getVertexData() {
		return vertexData;
	}

	public final VertexData getMesh() {
		return vertexData;
	}

	public final VertexData getRecord() {
		return vertexData;
	}

	/**
	 * The whole mesh name, or null before the mesh is named.
	 */
	public final String getName() {
		return (vertexData == null) ? null : vertexData.name;
	}

	public final void release() {
		vertices = null;
	}

	@Override
	public final int compareTo(final Object o) {
		final Candidate other = (Candidate) o;
		if (order != other.order) {
			return (order < other.order) ? -1 : 1;
		}
		return String.valueOf(name).compareTo(String.valueOf(other.name));
	}

	/**
	 * Vertical ray down through (x, z), starting len above y. Returns the mesh when a triangle is
	 * met, with out[0] the height of the highest one met and out[1..3] its upward unit normal.
	 */
	public final VertexData intersect(final float x, final float y, final float z, final float len,
			final float[] out) {
		return castDown(x, z, y + len, out);
	}

	/**
	 * Like intersect with the ray starting above the whole mesh.
	 */
	public final VertexData hitTest(final float x, final float z, final float[] out) {
		return castDown(x, z, Float.MAX_VALUE, out);
	}

	private VertexData castDown(final float x, final float z, final float top, final float[] out) {
		if (vertices == null) {
			return null;
		}
		final FloatBuffer v = vertices;
		final int count = v.limit() / 9;
		boolean found = false;
		float best = -Float.MAX_VALUE;
		for (int t = 0; t < count; t++) {
			final int i = t * 9;
			final float ax = v.get(i), ay = v.get(i + 1), az = v.get(i + 2);
			final float bx = v.get(i + 3), by = v.get(i + 4), bz = v.get(i + 5);
			final float cx = v.get(i + 6), cy = v.get(i + 7), cz = v.get(i + 8);
			// barycentric weights of (x, z) in the triangle seen from above
			final float d = (bz - cz) * (ax - cx) + (cx - bx) * (az - cz);
			if (d > -1e-9f && d < 1e-9f) {
				continue;
			}
			final float l1 = ((bz - cz) * (x - cx) + (cx - bx) * (z - cz)) / d;
			final float l2 = ((cz - az) * (x - cx) + (ax - cx) * (z - cz)) / d;
			final float l3 = 1.0f - l1 - l2;
			if (l1 < -1e-5f || l2 < -1e-5f || l3 < -1e-5f) {
				continue;
			}
			final float h = l1 * ay + l2 * by + l3 * cy;
			if (h > top || h <= best) {
				continue;
			}
			best = h;
			found = true;
			float nx = (by - ay) * (cz - az) - (bz - az) * (cy - ay);
			float ny = (bz - az) * (cx - ax) - (bx - ax) * (cz - az);
			float nz = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
			float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
			if (ny < 0) {
				nl = -nl;
			}
			out[0] = h;
			out[1] = nx / nl;
			out[2] = ny / nl;
			out[3] = nz / nl;
		}
		return found ? vertexData : null;
	}

	/**
	 * Sphere of the given radius at (x, y, z), which has just moved by (stepX, stepY, stepZ),
	 * against the triangles. On a hit, out[0..2] is the nearest triangle point, out[3] the depth of
	 * the deepest overlap and out[4..6] the unit direction that pushes the sphere out.
	 */
	public final boolean hitMoving(final float x, final float y, final float z, final float stepX,
			final float stepY, final float stepZ, final float radius, final float[] out) {
		if (vertices == null) {
			return false;
		}
		final FloatBuffer v = vertices;
		final int count = v.limit() / 9;
		final float[] q = new float[3];
		final float[] n = new float[3];
		float deepest = 0;
		boolean hit = false;
		for (int t = 0; t < count; t++) {
			final int i = t * 9;
			closestPoint(v, i, x, y, z, q);
			final float dx = x - q[0], dy = y - q[1], dz = z - q[2];
			final float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			final float depth = radius - dist;
			if (depth <= 0 || depth <= deepest) {
				continue;
			}
			if (dist > 1e-6f) {
				out[4] = dx / dist;
				out[5] = dy / dist;
				out[6] = dz / dist;
			} else {
				// centre on the triangle: push back against the step
				normal(v, i, n);
				final float s = (n[0] * stepX + n[1] * stepY + n[2] * stepZ > 0) ? -1 : 1;
				out[4] = n[0] * s;
				out[5] = n[1] * s;
				out[6] = n[2] * s;
			}
			out[0] = q[0];
			out[1] = q[1];
			out[2] = q[2];
			out[3] = depth;
			deepest = depth;
			hit = true;
		}
		return hit;
	}

	/**
	 * The step from (x - stepX, y - stepY, z - stepZ) to (x, y, z) against the triangles, each
	 * widened by radius. On a hit, out[0..2] is the crossing point, out[4..6] the triangle's unit
	 * normal (counter-clockwise winding) and out[7] the step along that normal: positive for a
	 * crossing to the front side, negative for one to the back.
	 */
	public final boolean hitSwept(final float x, final float y, final float z, final float stepX,
			final float stepY, final float stepZ, final float radius, final float[] out) {
		if (vertices == null) {
			return false;
		}
		final FloatBuffer v = vertices;
		final int count = v.limit() / 9;
		final float[] q = new float[3];
		final float[] n = new float[3];
		final float sx = x - stepX, sy = y - stepY, sz = z - stepZ;
		for (int t = 0; t < count; t++) {
			final int i = t * 9;
			normal(v, i, n);
			final float ax = v.get(i), ay = v.get(i + 1), az = v.get(i + 2);
			final float da = n[0] * (sx - ax) + n[1] * (sy - ay) + n[2] * (sz - az);
			final float db = n[0] * (x - ax) + n[1] * (y - ay) + n[2] * (z - az);
			if ((da > 0 && db > 0) || (da < 0 && db < 0) || da == db) {
				continue;
			}
			final float f = da / (da - db);
			final float px = sx + stepX * f, py = sy + stepY * f, pz = sz + stepZ * f;
			closestPoint(v, i, px, py, pz, q);
			final float dx = px - q[0], dy = py - q[1], dz = pz - q[2];
			if (dx * dx + dy * dy + dz * dz > radius * radius) {
				continue;
			}
			out[0] = px;
			out[1] = py;
			out[2] = pz;
			out[3] = f;
			out[4] = n[0];
			out[5] = n[1];
			out[6] = n[2];
			out[7] = n[0] * stepX + n[1] * stepY + n[2] * stepZ;
			return true;
		}
		return false;
	}

	private static void normal(final FloatBuffer v, final int i, final float[] n) {
		final float ux = v.get(i + 3) - v.get(i), uy = v.get(i + 4) - v.get(i + 1), uz = v.get(i + 5) - v.get(i + 2);
		final float wx = v.get(i + 6) - v.get(i), wy = v.get(i + 7) - v.get(i + 1), wz = v.get(i + 8) - v.get(i + 2);
		final float nx = uy * wz - uz * wy, ny = uz * wx - ux * wz, nz = ux * wy - uy * wx;
		float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (l == 0) {
			l = 1;
		}
		n[0] = nx / l;
		n[1] = ny / l;
		n[2] = nz / l;
	}

	/**
	 * Nearest point of triangle i to p (regions of the triangle's vertices, edges and face).
	 */
	private static void closestPoint(final FloatBuffer v, final int i, final float px, final float py,
			final float pz, final float[] q) {
		final float ax = v.get(i), ay = v.get(i + 1), az = v.get(i + 2);
		final float bx = v.get(i + 3), by = v.get(i + 4), bz = v.get(i + 5);
		final float cx = v.get(i + 6), cy = v.get(i + 7), cz = v.get(i + 8);
		final float abx = bx - ax, aby = by - ay, abz = bz - az;
		final float acx = cx - ax, acy = cy - ay, acz = cz - az;
		final float apx = px - ax, apy = py - ay, apz = pz - az;
		final float d1 = abx * apx + aby * apy + abz * apz;
		final float d2 = acx * apx + acy * apy + acz * apz;
		if (d1 <= 0 && d2 <= 0) {
			set(q, ax, ay, az);
			return;
		}
		final float bpx = px - bx, bpy = py - by, bpz = pz - bz;
		final float d3 = abx * bpx + aby * bpy + abz * bpz;
		final float d4 = acx * bpx + acy * bpy + acz * bpz;
		if (d3 >= 0 && d4 <= d3) {
			set(q, bx, by, bz);
			return;
		}
		final float vc = d1 * d4 - d3 * d2;
		if (vc <= 0 && d1 >= 0 && d3 <= 0) {
			final float w = d1 / (d1 - d3);
			set(q, ax + w * abx, ay + w * aby, az + w * abz);
			return;
		}
		final float cpx = px - cx, cpy = py - cy, cpz = pz - cz;
		final float d5 = abx * cpx + aby * cpy + abz * cpz;
		final float d6 = acx * cpx + acy * cpy + acz * cpz;
		if (d6 >= 0 && d5 <= d6) {
			set(q, cx, cy, cz);
			return;
		}
		final float vb = d5 * d2 - d1 * d6;
		if (vb <= 0 && d2 >= 0 && d6 <= 0) {
			final float w = d2 / (d2 - d6);
			set(q, ax + w * acx, ay + w * acy, az + w * acz);
			return;
		}
		final float va = d3 * d6 - d5 * d4;
		if (va <= 0 && (d4 - d3) >= 0 && (d5 - d6) >= 0) {
			final float w = (d4 - d3) / ((d4 - d3) + (d5 - d6));
			set(q, bx + w * (cx - bx), by + w * (cy - by), bz + w * (cz - bz));
			return;
		}
		final float denom = 1.0f / (va + vb + vc);
		final float vv = vb * denom;
		final float ww = vc * denom;
		set(q, ax + abx * vv + acx * ww, ay + aby * vv + acy * ww, az + abz * vv + acz * ww);
	}

	private static void set(final float[] q, final float x, final float y, final float z) {
		q[0] = x;
		q[1] = y;
		q[2] = z;
	}
}
