/*
 * Java front for matrix and vector math that is implemented in the native library NativeTransform,
 * which is loaded once when the class initialises. Each instance owns a 16-float matrix, two
 * 16-float scratch arrays and a direct FloatBuffer sized for one matrix. The native methods take
 * the target array as an argument. load copies a Matrix4 into the matrix array, and get returns
 * that same array.
 */
package net.po.enceladus.core.shaders;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class NativeTransform {

	/**
	 * The 4x4 identity matrix, written as 16 floats.
	 */
	private static final float[] IDENTITY;
	
	public float[] matrix = new float[16];
	
	private float[] tempForMult = new float[16];
	
	private float[] tempForOther = new float[16];
	
	/**
	 * 16 floats at 4 bytes each makes a 64-byte direct buffer in the device's byte order.
	 */
	private FloatBuffer matrixFloatBuffer = ByteBuffer.allocateDirect(
			16 * (Float.SIZE / Byte.SIZE)).order(
					ByteOrder.nativeOrder()).asFloatBuffer();
	
	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialise.
		System.loadLibrary("NativeTransform");
		IDENTITY = new float[] {1.0f,0.0f,0.0f,0.0f, 0.0f,1.0f,0.0f,0.0f, 0.0f,0.0f,1.0f,0.0f, 0.0f,0.0f,0.0f,1.0f};
	}
	
	public native void matrixLoadIdentity(float[] matrix);
	public native void lookAt(float[] matrix, float eyeX, float eyeY, float eyeZ, float centerX,
			float centerY, float centerZ, float upX, float upY, float upZ);
	
	public native void ortho(float[] matrix, float left, float right, float bottom, float top,float znear, float zfar);
	
	public native void frustum(float[] matrix, float left, float right, float bottom, float top, float znear, float zfar);
	
	public native void cross(float[] result, float a[], float b[]);
	
	public native void normalize(float[] vector);
	
	public native void scale(float[] matrix, float sx, float sy, float sz);
	public native void scale(float[] matrix, float sx, float sy);
	public native void translate(float[] matrix, float tx, float ty, float tz);
	public native void translate(float[] matrix, float tx, float ty);
	
	public native void translateIdentity(float[] matrix, float tx, float ty, float tz);
	
	public native void matrixMultiply(float[] matrixa, float[] matrixb, float[] result);
	public native void orthoMultiply(float[] m, float[] mult);
	public native void putVertices(FloatBuffer buffer, float[] verticies);
	
	public native void put(FloatBuffer buffer, float[] data);
	public native void rotate(float[] matrix, float angle, float x, float y, float z);
	public native void rotateX(float[] matrix, float angle);
	
	public native void rotateY(float[] matrix, float angle);
	public native void rotateZ(float[] matrix, float angle);
	public native void ortho2d(float [] matarix, float left, float right, float bottom, float top);

	public void load(Matrix4 transform) {
		// Copies exactly 16 values, so transform.values must hold at least 16 or an
		// ArrayIndexOutOfBoundsException is thrown.
		System.arraycopy(transform.values, 0, matrix, 0, 16);
	}

	public FloatBuffer getAsFloatBuffer() {
		// Returns the same direct buffer on every call.
		return matrixFloatBuffer;
	}

	public float[] get() {
		// Returns the live array, not a copy, so callers that write to it change this transform.
		return matrix;
	}

}
