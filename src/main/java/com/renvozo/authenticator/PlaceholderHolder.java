/*
 * An empty public final class with no members or behaviour.
 */
package com.renvozo.authenticator;

public final class PlaceholderHolder {
}
