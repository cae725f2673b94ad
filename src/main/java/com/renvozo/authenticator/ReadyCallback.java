/*
 * Single-method callback whose onDone takes no arguments and returns nothing.
 */
package com.renvozo.authenticator;

public interface ReadyCallback {
	
	void onDone();
	
}
