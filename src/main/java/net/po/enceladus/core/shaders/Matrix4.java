/*
 * Keeps a 4x4 float matrix in the public values array, with the translation in entries 12 to 14,
 * and edits it in place. The set methods overwrite values, some of them from a source array. The
 * rotate, scale and translate methods, setOrtho, setOrtho2D and setLookAt instead post-multiply
 * the current contents, so callers start from setIdentity and apply steps in order. The private
 * arrays product, scratch, forward, side and up are per-instance work space that these methods
 * reuse. getBuffer passes values and a direct native-order FloatBuffer to the shared static
 * NativeTransform and returns that buffer.
 */
package net.po.enceladus.core.shaders;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Matrix4 {
	
	/**
	 * Column-major: the element at row r, column c is at index 4*c + r, which is why translate
	 * adds into entries 12 to 14.
	 */
	public float[] values = new float[16];
	
	/**
	 * Holds a complete product before it is copied out, so multiply may be given values itself as
	 * either operand.
	 */
	private float[] product = new float[16];
	/**
	 * Work matrix built by setOrtho, setOrtho2D and setLookAt and then post-multiplied into
	 * values; its contents are not kept between calls.
	 */
	private float[] scratch = new float[16];
	
	/**
	 * Camera basis vectors for setLookAt; up is overwritten there with the recomputed orthogonal
	 * up vector.
	 */
	private float[] forward = { 0f, 0f, 0f };
	private float[] side = { 0f, 0f, 0f };
	private float[] up = { 0f, 0f, 0f };

	/**
	 * Static, so every Matrix4 uses this one instance in getBuffer.
	 */
	private static NativeTransform nativeTransform = new NativeTransform();
	
	private static final float identity[] = {
		1.0f, 0.0f, 0.0f, 0.0f,
		0.0f, 1.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 0.0f, 1.0f
	};

	private FloatBuffer buffer = null;
	
	public Matrix4() {
		// 16 floats times 4 bytes gives 64 bytes, allocated once per instance and reused by every
		// getBuffer call.
		buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * Cross product c = a x b. c must be a different array from a and b, because c[0] is written
	 * before a[0] and b[0] are read for c[1] and c[2].
	 */
	private static void cross(float a[], float b[], float c[]) {
	    c[0] = (a[1] * b[2] - a[2] * b[1]);
	    c[1] = (a[2] * b[0] - a[0] * b[2]);
	    c[2] = (a[0] * b[1] - a[1] * b[0]);
	}

	private static void normalize(float v[])
	{
	    final float length = (float)Math.sqrt(v[0]*v[0] + v[1]*v[1]+ v[2]*v[2]);
	
	    // A zero vector is left as it is, so in setLookAt a forward parallel to up yields a zero
	    // side vector rather than NaN.
	    if (length != 0)
	    {
	        final float inv = 1.0f / length;
	        v[0] *= inv;
	        v[1] *= inv;
	        v[2] *= inv;
	    }
	}

	public final void setIdentity()
	{
		System.arraycopy(identity, 0, values, 0, 16);
	}
	
	/**
	 * Only columns 1 and 2 change. With the negated angle in this layout, this equals
	 * post-multiplying by the usual counterclockwise rotation about X. For example, degrees 90
	 * makes column 1 the old column 2 and column 2 the negated old column 1.
	 */
	public final void rotateX(float degrees)
	{
		// 0.017453292 is pi/180, so f is minus the angle in radians.
		float f = -degrees * (0.017453292f);
		float f1 = (float)Math.sin(f);
		float f2 = (float)Math.cos(f);
		
		// Both new columns go into locals before either is written, since each depends on both old
		// columns.
		float a4 = f1 * values[4] + f2 * values[8];
		float a5 = f1 * values[5] + f2 * values[9];
		float a6 = f1 * values[6] + f2 * values[10];
		float a7 = f1 * values[7] + f2 * values[11];
		
		float b4 = -f1 * values[8] + f2 * values[4];
		float b5 = -f1 * values[9] + f2 * values[5];
		float b6 = -f1 * values[10] + f2 * values[6];
		float b7 = -f1 * values[11] + f2 * values[7];
		
		values[4] = b4;
		values[5] = b5;
		values[6] = b6;
		values[7] = b7;
		
		values[8] = a4;
		values[9] = a5;
		values[10] = a6;
		values[11] = a7;
	}

	/**
	 * Overwrites values with a symmetric perspective projection for a vertical field of view in
	 * degrees and a width/height aspectratio, with the near plane fixed at 0.1. Example: degrees
	 * 90 and aspectratio 2 give scale 1, ymax 0.1 and xmax 0.2, so values[0] is 0.5 and values[5]
	 * is 1.
	 */
	public final void setPerspective(float degrees, float aspectratio)
	{
		float near = 0.10f;
		float scale;
		float xmin, xmax, ymin, ymax, invWidth, invHeight;
		
		// 0.008726646 is pi/360, so scale is the tangent of half the field of view.
		scale = (float)Math.tan(0.008726646f * degrees);
		
		ymax = scale * near;
		ymin = -ymax;
		
		xmax = ymax*aspectratio;
		xmin = -xmax;
		
		invWidth = 1.0f / (xmax - xmin);
		invHeight = 1.0f / (ymax - ymin);

        // Negative extents, for example from a negative aspectratio, return early and leave values
        // untouched; a zero extent gives an infinite inverse, which does not trigger this return.
        if (invWidth <= 0 || invHeight <= 0)
        {
            return;
        }
        
		values[0] = 2 * near * invWidth;
		values[1] = 0;
		values[2] = 0;
		values[3] = 0;

		values[4] = 0;
		values[5] = 2 * near * invHeight;
		values[6] = 0;
		values[7] = 0;

		// Both are zero because the frustum is symmetric: xmin = -xmax and ymin = -ymax.
		values[8] = (xmax + xmin) * invWidth;
		values[9] = (ymax + ymin) * invHeight;
		// fixed depth range
		values[10] = -1.0001999f;
		// Puts -z into w, which gives the perspective divide.
		values[11] = -1;

		values[12] = 0;
		values[13] = 0;
		values[14] = -0.20001999f;
		values[15] = 0;
	}
	
	/**
	 * Post-multiplies by a diagonal scale: columns 0, 1 and 2 are multiplied by x, y and z, and
	 * the translation column is left alone, so earlier translations are not scaled.
	 */
	public final void scale(float x, float y, float z)
	{
		values[0] *= x;
		values[1] *= x;
		values[2] *= x;
		values[3] *= x;
		
		values[4] *= y;
		values[5] *= y;
		values[6] *= y;
		values[7] *= y;
		
		values[8] *= z;
		values[9] *= z;
		values[10] *= z;
		values[11] *= z;
	}
	
	/**
	 * Post-multiplies values by an orthographic projection that maps left..right and bottom..top
	 * to -1..1; when either span is zero, values is unchanged. Example: left 0 and right 800 give
	 * scratch[0] 0.0025 and scratch[12] -1, so x 0 maps to -1 and x 800 maps to 1.
	 */
	public final void setOrtho(float left, float right, float bottom, float top)
	{
		float deltaX = right - left;
		float deltaY = top - bottom;
		
		System.arraycopy(identity, 0, scratch, 0, 16);
		
        if (deltaX != 0.0f && deltaY != 0.0f)
        {
			scratch[0] = 2.0f / (deltaX);
			scratch[12] = -(right + left) / deltaX;
			scratch[5] = 2.0f / (deltaY);
			scratch[13] = -(top + bottom) / deltaY;
			// fixed depth range
			scratch[10] = -0.0020001999f;
			scratch[14] = -1.0001999f;
			
			multiply(scratch, values);
	    }
	}
	
	/**
	 * Post-multiplies values by a rotation whose rows are side, up and negated forward, then by a
	 * translation to minus the eye position, so the eye ends at the origin looking down -Z. Call
	 * setIdentity first to get the view matrix alone.
	 */
	public final void setLookAt(float eyeX, float eyeY, float eyeZ, float lookAtX, float lookAtY, float lookAtZ, float upX, float upY, float upZ)
	{
		forward[0] = lookAtX - eyeX;
		forward[1] = lookAtY - eyeY;
		forward[2] = lookAtZ - eyeZ;
		
		up[0] = upX;
		up[1] = upY;
		up[2] = upZ;
		
	    normalize(forward);

	    // side = forward x up, then normalized; the given up only needs to be non-parallel to
	    // forward and need not be unit length.
	    cross(forward, up, side);
	    normalize(side);

	    // Recomputes up as side x forward; both inputs are unit length and perpendicular, so the
	    // result is unit length and exactly orthogonal.
	    cross(side, forward, up);

	    // Writing each vector across indices 0, 4 and 8 stores it as a row, which makes this block
	    // the transpose, and so the inverse, of the camera basis.
	    scratch[0] = side[0];
	    scratch[1] = up[0];
	    scratch[2] = -forward[0];
	    scratch[3] = 0.0f;
	    
	    scratch[4] = side[1];
	    scratch[5] = up[1];
	    scratch[6] = -forward[1];
	    scratch[7] = 0.0f;
	    
	    scratch[8] = side[2];
	    scratch[9] = up[2];
	    scratch[10] = -forward[2];
	    scratch[11] = 0.0f;
	    
	    scratch[12] = 0.0f;
	    scratch[13] = 0.0f;
	    scratch[14] = 0.0f;
	    scratch[15] = 1.0f;

	    multiply(scratch, values);
	    // Comes after the rotation in the product, so vertices are moved by minus the eye before
	    // they are rotated.
	    translate(-eyeX, -eyeY, -eyeZ);
	}

	/**
	 * Overwrites this.values with a 2D quad transform: scale by w and h, rotate counterclockwise
	 * by degrees, move to (x, y), then apply the x and y scale of the source matrix. The parameter
	 * values shadows the field, so bare values is the source and this.values the target; only
	 * source entries 0, 5, 10 and 11 are read. With degrees 0 the result matches setScaledFrame.
	 */
	public final void setRotatedScale(float x, float y, float w, float h, float degrees, float[] values)
	{
		System.arraycopy(identity, 0, this.values, 0, 16);
		
	    float f = -degrees * (0.017453292f);
	    float f1 = (float)Math.sin(f);
	    float f2 = (float)Math.cos(f);
	    
	    this.values[0] = f2 * w * values[0];
	    this.values[1] = -f1 * w * values[5];
	    
	    this.values[4] = f1 * h * values[0];
	    this.values[5] = f2 * h * values[5];

	    this.values[11] = values[11];
	    this.values[10] = values[10];
	    
	    // The offset is scaled by the source but not rotated, so the quad turns about its own
	    // origin placed at (x, y).
	    this.values[12] = values[0] * x;
	    this.values[13] = values[5] * y;
	}
	
	/**
	 * Same as setRotatedScale without the rotation. Example: source entries 0 and 5 of 0.0025,
	 * with x 100 and w 50, give values[0] 0.125 and values[12] 0.25.
	 */
	public final void setScaledFrame(float x, float y, float w, float h, float[] values)
	{
		System.arraycopy(identity, 0, this.values, 0, 16);
		
	    this.values[0] = values[0] * w;
	    this.values[5] = values[5] * h;
	    this.values[11] = values[11];
	    this.values[10] = values[10];
	    
	    this.values[12] = values[0] * x;
	    this.values[13] = values[5] * y;
	}

	/**
	 * Post-multiplies by a translation: only column 3 changes, gaining x, y and z times columns 0,
	 * 1 and 2, so the offset is taken along the matrix's current axes. From identity, translate(1,
	 * 2, 3) sets entries 12 to 14 to 1, 2 and 3.
	 */
	public final void translate(float x, float y, float z) 
	{
		values[12] += values[0] * x + values[4] * y + values[8] * z;
		values[13] += values[1] * x + values[5] * y + values[9] * z;
		values[14] += values[2] * x + values[6] * y + values[10] * z;
		values[15] += values[3] * x + values[7] * y + values[11] * z;	
	}
	
	public final void setTranslation(float x, float y, float z)
	{
		System.arraycopy(identity, 0, values, 0, 16);
		
		values[12] = x;
		values[13] = y;
		values[14] = z;
	}
	
	/**
	 * Post-multiplies by a scale of 2/width and 2/height with no offset, so the origin stays at
	 * the center. Entries 10 and 11 give z' = -0.5 z and w' = w + 0.5 z. Example: width 800 gives
	 * scratch[0] 0.0025.
	 */
	public final void setOrtho2D(float x, float width, float y, float height)
	{
		float Width = 2 / (width);
		float Height = 2 / (height);
		
		scratch[0] = Width;
		scratch[1] = 0;
		scratch[2] = 0;
		scratch[3] = 0;
		
	    scratch[4] = 0;
	    scratch[5] = Height;
	    scratch[6] = 0;
	    scratch[7] = 0;
	    
	    scratch[8] = 0;
	    scratch[9] = 0;
	    scratch[10] = -0.5f;
	    scratch[11] = 0.5f;
	    
	    scratch[12] = 0;
	    scratch[13] = 0;
	    scratch[14] = 0;
	    scratch[15] = 1.0f;
	    
	    if (scratch[0] != 0.0f && scratch[5] != 0.0f)
        {
		    multiply(scratch, values);
        }
	}

	public final void set(Matrix4 matrix)
	{
		System.arraycopy(matrix.values, 0, values, 0, 16);
	}

	// Cofactors of the upper 3x3 block scaled by its determinant, written transposed
	public final void setInverse(float[] matrix)
	{
		// Determinant of the upper 3x3 block, read column by column from entries 0-2, 4-6 and
		// 8-10. The result is exactly the transpose of what setInverseAffine writes, with the
		// translation term in row 3 (entries 3, 7 and 11). For a rotation with determinant 1, the
		// block comes out equal to the rotation itself. matrix must not be values, since its
		// entries are read after values is partly written.
		final float determinant = matrix[0] * (matrix[5] * matrix[10]) + matrix[2] * (matrix[4] * matrix[9])
				+ matrix[8] * (matrix[1] * matrix[6]) - matrix[2] * (matrix[8] * matrix[5])
				- matrix[4] * (matrix[1] * matrix[10]) - matrix[6] * (matrix[0] * matrix[9]);
		
	    values[0] = ( matrix[5] * matrix[10] - matrix[9] * matrix[6] ) * determinant;
	    values[4] = -( matrix[1] * matrix[10] - matrix[9] * matrix[2] ) * determinant;
	    values[8] = ( matrix[1] * matrix[6] - matrix[5] * matrix[2] ) * determinant;
	    values[12] = 0.0f;
	    
	    values[1] = -( matrix[4] * matrix[10] - matrix[8] * matrix[6] ) * determinant;
	    values[5] = ( matrix[0] * matrix[10] - matrix[8] * matrix[2] ) * determinant;
	    values[9] = -( matrix[0] * matrix[6] - matrix[4] * matrix[2] ) * determinant;
	    values[13] = 0.0f;
	    
	    values[2] = ( matrix[4] * matrix[9] - matrix[8] * matrix[5] ) * determinant;
	    values[6] = -( matrix[0] * matrix[9] - matrix[8] * matrix[1] ) * determinant;
	    values[10] = ( matrix[0] * matrix[5] - matrix[4] * matrix[1] ) * determinant;
	    values[14] = 0.0f;
	    
	    // Reads the new block just written, so it must follow the nine cofactor lines.
	    values[3] = -( matrix[12] * values[0] + matrix[13] * values[1] + matrix[14] * values[2] );
	    values[7] = -( matrix[12] * values[4] + matrix[13] * values[5] + matrix[14] * values[6] );
	    values[11] = -( matrix[12] * values[8] + matrix[13] * values[9] + matrix[14] * values[10] );
	    values[15] = 1.0f;
	}

	/**
	 * In the column-major layout the result is b times a, so multiply(scratch, values) gives
	 * values times scratch. Everything goes through product first, so a or b may be values itself.
	 */
	public final void multiply(float[] a, float[] b)
	{
	    product[0] = a[0] * b[0] + a[1] * b[4] + a[2] * b[8] + a[3] * b[12];
	    product[1] = a[0] * b[1] + a[1] * b[5] + a[2] * b[9] + a[3] * b[13];
	    product[2] = a[0] * b[2] + a[1] * b[6] + a[2] * b[10] + a[3] * b[14];
	    product[3] = a[0] * b[3] + a[1] * b[7] + a[2] * b[11] + a[3] * b[15];
	    
	    product[4] = a[4] * b[0] + a[5] * b[4] + a[6] * b[8] + a[7] * b[12];
	    product[5] = a[4] * b[1] + a[5] * b[5] + a[6] * b[9] + a[7] * b[13];
	    product[6] = a[4] * b[2] + a[5] * b[6] + a[6] * b[10] + a[7] * b[14];
	    product[7] = a[4] * b[3] + a[5] * b[7] + a[6] * b[11] + a[7] * b[15];
	    
	    product[8] = a[8] * b[0] + a[9] * b[4] + a[10] * b[8] + a[11] * b[12];
	    product[9] = a[8] * b[1] + a[9] * b[5] + a[10] * b[9] + a[11] * b[13];
	    product[10] = a[8] * b[2] + a[9] * b[6] + a[10] * b[10] + a[11] * b[14];
	    product[11] = a[8] * b[3] + a[9] * b[7] + a[10] * b[11] + a[11] * b[15];
	    
	    product[12] = a[12] * b[0] + a[13] * b[4] + a[14] * b[8] + a[15] * b[12];
	    product[13] = a[12] * b[1] + a[13] * b[5] + a[14] * b[9] + a[15] * b[13];
	    product[14] = a[12] * b[2] + a[13] * b[6] + a[14] * b[10] + a[15] * b[14];
	    product[15] = a[12] * b[3] + a[13] * b[7] + a[14] * b[11] + a[15] * b[15];
	    
	    System.arraycopy(product, 0, values, 0, 16);
	}
	
	/**
	 * Swaps the six pairs across the diagonal in place; each upper entry (1, 2, 3, 6, 7 and 11) is
	 * saved before its slot is overwritten, and the diagonal is untouched.
	 */
	public final void transpose()
	{
		float b1 = values[1];
		float b2 = values[2];
		float b3 = values[3];

		float c6 = values[6];
		float c7 = values[7];

		float d11 = values[11];
		
		values[1] = values[4];
		values[2] = values[8];
		values[3] = values[12];
		
		values[4] = b1;
		values[6] = values[9];
		values[7] = values[13];
		
		values[8] = b2;
		values[9] = c6;
		values[11] = values[14];
		
		values[12] = b3;
		values[13] = c7;
		values[14] = d11;
	}
	
	/**
	 * Writes c times b times a in column-major terms, first forming the a and b product in
	 * product. a and b may be values, because they are fully read before values is written.
	 */
	public final void setMultiplied(float[] a, float [] b, float[] c)
	{
	    product[0] = a[0] * b[0] + a[1] * b[4] + a[2] * b[8] + a[3] * b[12];
	    product[1] = a[0] * b[1] + a[1] * b[5] + a[2] * b[9] + a[3] * b[13];
	    product[2] = a[0] * b[2] + a[1] * b[6] + a[2] * b[10] + a[3] * b[14];
	    product[3] = a[0] * b[3] + a[1] * b[7] + a[2] * b[11] + a[3] * b[15];
	    
	    product[4] = a[4] * b[0] + a[5] * b[4] + a[6] * b[8] + a[7] * b[12];
	    product[5] = a[4] * b[1] + a[5] * b[5] + a[6] * b[9] + a[7] * b[13];
	    product[6] = a[4] * b[2] + a[5] * b[6] + a[6] * b[10] + a[7] * b[14];
	    product[7] = a[4] * b[3] + a[5] * b[7] + a[6] * b[11] + a[7] * b[15];
	    
	    product[8] = a[8] * b[0] + a[9] * b[4] + a[10] * b[8] + a[11] * b[12];
	    product[9] = a[8] * b[1] + a[9] * b[5] + a[10] * b[9] + a[11] * b[13];
	    product[10] = a[8] * b[2] + a[9] * b[6] + a[10] * b[10] + a[11] * b[14];
	    product[11] = a[8] * b[3] + a[9] * b[7] + a[10] * b[11] + a[11] * b[15];
	    
	    product[12] = a[12] * b[0] + a[13] * b[4] + a[14] * b[8] + a[15] * b[12];
	    product[13] = a[12] * b[1] + a[13] * b[5] + a[14] * b[9] + a[15] * b[13];
	    product[14] = a[12] * b[2] + a[13] * b[6] + a[14] * b[10] + a[15] * b[14];
	    product[15] = a[12] * b[3] + a[13] * b[7] + a[14] * b[11] + a[15] * b[15];

	    values[0] = product[0] * c[0] + product[1] * c[4] + product[2] * c[8] + product[3] * c[12];
	    values[1] = product[0] * c[1] + product[1] * c[5] + product[2] * c[9] + product[3] * c[13];
	    values[2] = product[0] * c[2] + product[1] * c[6] + product[2] * c[10] + product[3] * c[14];
	    values[3] = product[0] * c[3] + product[1] * c[7] + product[2] * c[11] + product[3] * c[15];
	    
	    values[4] = product[4] * c[0] + product[5] * c[4] + product[6] * c[8] + product[7] * c[12];
	    values[5] = product[4] * c[1] + product[5] * c[5] + product[6] * c[9] + product[7] * c[13];
	    values[6] = product[4] * c[2] + product[5] * c[6] + product[6] * c[10] + product[7] * c[14];
	    values[7] = product[4] * c[3] + product[5] * c[7] + product[6] * c[11] + product[7] * c[15];
	    
	    values[8] = product[8] * c[0] + product[9] * c[4] + product[10] * c[8] + product[11] * c[12];
	    values[9] = product[8] * c[1] + product[9] * c[5] + product[10] * c[9] + product[11] * c[13];
	    values[10] = product[8] * c[2] + product[9] * c[6] + product[10] * c[10] + product[11] * c[14];
	    values[11] = product[8] * c[3] + product[9] * c[7] + product[10] * c[11] + product[11] * c[15];

	    values[12] = product[12] * c[0] + product[13] * c[4] + product[14] * c[8] + product[15] * c[12];
	    values[13] = product[12] * c[1] + product[13] * c[5] + product[14] * c[9] + product[15] * c[13];
	    values[14] = product[12] * c[2] + product[13] * c[6] + product[14] * c[10] + product[15] * c[14];
	    values[15] = product[12] * c[3] + product[13] * c[7] + product[14] * c[11] + product[15] * c[15];
	}

	/**
	 * Returns the same buffer object on every call, so its contents follow the latest call.
	 */
	public final FloatBuffer getBuffer()
	{
		nativeTransform.put(buffer, values);
		return buffer;
	}

	// Cofactors of the upper 3x3 block scaled by its determinant
	public final void setInverseAffine(float[] matrix)
	{
		// The cofactors are multiplied by this determinant, so for a rotation plus translation
		// (determinant 1) this writes the exact inverse. Example: an identity block with
		// translation (5, 0, 0) gives values[12] = -5. matrix must not be values.
		final float determinant = matrix[0] * (matrix[5] * matrix[10]) + matrix[2] * (matrix[4] * matrix[9])
				+ matrix[8] * (matrix[1] * matrix[6]) - matrix[2] * (matrix[8] * matrix[5])
				- matrix[4] * (matrix[1] * matrix[10]) - matrix[6] * (matrix[0] * matrix[9]);
		
	    values[0] = (matrix[5] * matrix[10] - matrix[9] * matrix[6]) * determinant;
	    values[1] = -(matrix[1] * matrix[10] - matrix[9] * matrix[2]) * determinant;
	    values[2] = (matrix[1] * matrix[6] - matrix[5] * matrix[2]) * determinant;
	    values[3] = 0.0f;
	    
	    values[4] = -(matrix[4] * matrix[10] - matrix[8] * matrix[6]) * determinant;
	    values[5] = (matrix[0] * matrix[10] - matrix[8] * matrix[2]) * determinant;
	    values[6] = -(matrix[0] * matrix[6] - matrix[4] * matrix[2]) * determinant;
	    values[7] = 0.0f;
	    
	    values[8] = (matrix[4] * matrix[9] - matrix[8] * matrix[5]) * determinant;
	    values[9] = -(matrix[0] * matrix[9] - matrix[8] * matrix[1]) * determinant;
	    values[10] = (matrix[0] * matrix[5] - matrix[4] * matrix[1]) * determinant;
	    values[11] = 0.0f;
	    
	    // The inverse translation is minus the new block times the old translation in entries 12
	    // to 14.
	    values[12] = -(matrix[12] * values[0] + matrix[13] * values[4] + matrix[14] * values[8]);
	    values[13] = -(matrix[12] * values[1] + matrix[13] * values[5] + matrix[14] * values[9]);
	    values[14] = -(matrix[12] * values[2] + matrix[13] * values[6] + matrix[14] * values[10]);
	    values[15] = 1.0f;
	}
	
	/**
	 * Only columns 0 and 2 change; this equals post-multiplying by the usual rotation about Y by
	 * degrees. For example, 90 turns column 0 into the negated old column 2.
	 */
	public final void rotateY( float degrees )
	{
		float f = -degrees * (0.017453292f);
		float f1 = (float)Math.sin(f);
		float f2 = (float)Math.cos(f);

		float a0 = f2 * values[0] + f1 * values[8];
		float a1 = f2 * values[1] + f1 * values[9];
		float a2 = f2 * values[2] + f1 * values[10];
		float a3 = f2 * values[3] + f1 * values[11];
		
		float b0 = -f1 * values[0] + f2 * values[8];
		float b1 = -f1 * values[1] + f2 * values[9];
		float b2 = -f1 * values[2] + f2 * values[10];
		float b3 = -f1 * values[3] + f2 * values[11];
		
		values[0] = a0;
		values[1] = a1;
		values[2] = a2;
		values[3] = a3;
		
		values[8] = b0;
		values[9] = b1;
		values[10] = b2;
		values[11] = b3;
	}

	/**
	 * Only columns 0 and 1 change; this equals post-multiplying by the usual counterclockwise
	 * rotation about Z. For example, 90 turns column 0 into the old column 1 and column 1 into the
	 * negated old column 0.
	 */
	public final void rotateZ(float degrees)
	{
		float f = -degrees * (0.017453292f);
		float f1 = (float)Math.sin(f);
		float f2 = (float)Math.cos(f);
		
		float a0 = f2 * values[0] - f1 * values[4];
		float a1 = f2 * values[1] - f1 * values[5];
		float a2 = f2 * values[2] - f1 * values[6];
		float a3 = f2 * values[3] - f1 * values[7];
		
		float b0 = f1 * values[0] + f2 * values[4];
		float b1 = f1 * values[1] + f2 * values[5];
		float b2 = f1 * values[2] + f2 * values[6];
		float b3 = f1 * values[3] + f2 * values[7];
		
		values[0] = a0;
		values[1] = a1;
		values[2] = a2;
		values[3] = a3;
		
		values[4] = b0;
		values[5] = b1;
		values[6] = b2;
		values[7] = b3;
	}

}
