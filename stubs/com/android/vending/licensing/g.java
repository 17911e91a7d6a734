/*
 * Stand-in for the licensing library's class g: the obfuscator of the cached licence answer, made
 * from a salt, the package name and the device id. Nothing is cached here, so it only holds them.
 */
package com.android.vending.licensing;

public class g {
	public g(byte[] salt, String packageName, String deviceId) {
	}
}
