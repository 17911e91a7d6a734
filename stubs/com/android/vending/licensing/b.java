/*
 * Stand-in for the licensing library's class b: the record a licence answer delivers
 * (p.a(b)), which the game saves and reads back with Java serialization. Only its timestamp is read.
 */
package com.android.vending.licensing;

import java.io.Serializable;

public class b implements Serializable {
	private static final long serialVersionUID = 1L;

	public long timestamp;

	public b() {
	}
}
