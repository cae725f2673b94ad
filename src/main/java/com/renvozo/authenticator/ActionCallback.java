/*
 * Single-method callback whose execute takes no arguments and returns nothing.
 */
package com.renvozo.authenticator;

public interface ActionCallback {
	
	void execute();
	
}
