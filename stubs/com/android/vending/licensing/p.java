/*
 * Stand-in for the licensing library's callback interface p: a(b) hands over the answer record,
 * c() means licensed (allow), d() refused (don't allow), e() an application error.
 */
package com.android.vending.licensing;

public interface p {
	void a(b answer);

	void c();

	void d();

	void e();
}
