/*
 * Performs a blocking HTTP GET and returns the response body as text, or null on any non-200
 * status or exception, the exception being logged through TokenClient.debugLog.
 */
package com.renvozo.protocol;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUrlFetcher
        implements UrlFetcher {
    @Override
    public final String fetch(String url, long timeout) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // The same timeout, cast to int milliseconds, bounds both connecting and each read.
            conn.setConnectTimeout((int) timeout);
            conn.setReadTimeout((int) timeout);

            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuffer sb = new StringBuffer();
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[10000];

                while (true) {
                    int nread = is.read(buffer);

                    if (nread == -1) {
                        break;
                    }
                    // Each chunk of up to 10000 bytes is decoded on its own with the platform
                    // default charset.
                    sb.append(new String(buffer, 0, nread));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            TokenClient.debugLog("Exception: " + e.toString());
        }
        return null;
    }
}
