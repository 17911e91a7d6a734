/*
 * Stand-in for the licensing library's checker s and the licence server behind it. There is no
 * licence server here, so every check is refused: a(p) always answers d() and never c().
 */
package com.android.vending.licensing;

import android.content.Context;

public class s {
	public s(Context context, q policy, String publicKey) {
	}

	public void a(p callback) {
		callback.d();
	}
}
