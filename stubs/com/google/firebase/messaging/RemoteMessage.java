// A stand-in for Firebase's RemoteMessage in this project's host: a push message and its data
// map, built by the host with new RemoteMessage(data).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /** The key/value payload of the message. */
    public Map<String, String> getData() {
        return data;
    }
}
