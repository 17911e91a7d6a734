/* The engine's native library NativeTransform: the two methods the engine calls.
 * Each copies a float array into a direct FloatBuffer (clear, put, rewind). */
#include <jni.h>
#include <string.h>

static void copy(JNIEnv *env, jobject buffer, jfloatArray data)
{
	jfloat *dst = (jfloat *) (*env)->GetDirectBufferAddress(env, buffer);
	jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
	jsize n = (*env)->GetArrayLength(env, data);
	if (dst == NULL || n > capacity)
		n = 0;
	(*env)->GetFloatArrayRegion(env, data, 0, n, dst);
	jclass cls = (*env)->GetObjectClass(env, buffer);
	jmethodID limit = (*env)->GetMethodID(env, cls, "limit", "(I)Ljava/nio/Buffer;");
	jmethodID position = (*env)->GetMethodID(env, cls, "position", "(I)Ljava/nio/Buffer;");
	(*env)->CallObjectMethod(env, buffer, limit, (jint) capacity);
	(*env)->CallObjectMethod(env, buffer, position, 0);
}

JNIEXPORT void JNICALL Java_net_po_enceladus_core_shaders_NativeTransform_put(JNIEnv *env, jobject self, jobject buffer, jfloatArray data)
{
	copy(env, buffer, data);
}

JNIEXPORT void JNICALL Java_net_po_enceladus_core_shaders_NativeTransform_putVertices(JNIEnv *env, jobject self, jobject buffer, jfloatArray data)
{
	copy(env, buffer, data);
}
