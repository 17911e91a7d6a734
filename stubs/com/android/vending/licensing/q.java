/*
 * Stand-in for the licensing library's class q: the policy that decides from the server's answers
 * (and its cache, through the obfuscator g) whether access is allowed. The checker s never asks it.
 */
package com.android.vending.licensing;

import android.content.Context;

public class q {
	public q(Context context, g obfuscator) {
	}
}
