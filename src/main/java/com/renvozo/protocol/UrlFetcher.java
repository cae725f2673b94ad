/*
 * Single-method contract for fetching a URL as text; HttpUrlFetcher implements it.
 */
package com.renvozo.protocol;

public abstract interface UrlFetcher {

    public abstract String fetch(String url, long timeout);
}
