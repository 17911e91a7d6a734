/*
 * Stand-in for libgdx's com.badlogic.gdx.backends.android.AndroidGL20, the OpenGL ES 2.0 driver
 * binding. Only the methods the engine calls; each hands on to the host's android.opengl.GLES20.
 */
package com.badlogic.gdx.backends.android;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Each method hands its arguments unchanged to the same-named static android.opengl.GLES20 method
 * and returns what that method returns. Unlike libgdx's class, which implements the GL20 interface
 * with native methods, this one implements no interface and offers only these methods.
 */
public class AndroidGL20 {
	public AndroidGL20() {
	}

	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
	}

	public void glAttachShader(int program, int shader) {
		GLES20.glAttachShader(program, shader);
	}

	public void glBindBuffer(int target, int buffer) {
		GLES20.glBindBuffer(target, buffer);
	}

	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	public void glBufferData(int target, int size, Buffer data, int usage) {
		GLES20.glBufferData(target, size, data, usage);
	}

	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	public void glClearDepthf(float depth) {
		GLES20.glClearDepthf(depth);
	}

	public void glCompileShader(int shader) {
		GLES20.glCompileShader(shader);
	}

	public int glCreateProgram() {
		return GLES20.glCreateProgram();
	}

	public int glCreateShader(int type) {
		return GLES20.glCreateShader(type);
	}

	public void glDeleteBuffers(int n, IntBuffer buffers) {
		GLES20.glDeleteBuffers(n, buffers);
	}

	public void glDeleteProgram(int program) {
		GLES20.glDeleteProgram(program);
	}

	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	public void glDepthFunc(int func) {
		GLES20.glDepthFunc(func);
	}

	public void glDisable(int cap) {
		GLES20.glDisable(cap);
	}

	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	public void glFrontFace(int mode) {
		GLES20.glFrontFace(mode);
	}

	public void glGenBuffers(int n, IntBuffer buffers) {
		GLES20.glGenBuffers(n, buffers);
	}

	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	public void glGetIntegerv(int pname, IntBuffer params) {
		GLES20.glGetIntegerv(pname, params);
	}

	public String glGetProgramInfoLog(int program) {
		return GLES20.glGetProgramInfoLog(program);
	}

	public void glGetProgramiv(int program, int pname, IntBuffer params) {
		GLES20.glGetProgramiv(program, pname, params);
	}

	public String glGetShaderInfoLog(int shader) {
		return GLES20.glGetShaderInfoLog(shader);
	}

	public void glGetShaderiv(int shader, int pname, IntBuffer params) {
		GLES20.glGetShaderiv(shader, pname, params);
	}

	public String glGetString(int name) {
		return GLES20.glGetString(name);
	}

	public int glGetUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	public void glLinkProgram(int program) {
		GLES20.glLinkProgram(program);
	}

	public void glShaderSource(int shader, String string) {
		GLES20.glShaderSource(shader, string);
	}

	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	public void glUniform1f(int location, float x) {
		GLES20.glUniform1f(location, x);
	}

	public void glUniform1i(int location, int x) {
		GLES20.glUniform1i(location, x);
	}

	public void glUniform2f(int location, float x, float y) {
		GLES20.glUniform2f(location, x, y);
	}

	public void glUniform3f(int location, float x, float y, float z) {
		GLES20.glUniform3f(location, x, y, z);
	}

	public void glUniform4f(int location, float x, float y, float z, float w) {
		GLES20.glUniform4f(location, x, y, z, w);
	}

	public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
		GLES20.glUniformMatrix4fv(location, count, transpose, value);
	}

	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
	}

	public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int ptr) {
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
	}

	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}
}
