// Stand-in for Firebase Cloud Messaging (not served here): a data message. It is built from a
// Bundle of string values (the data payload; other values are left out), so a host or test can
// hand a message in.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    /**
     * Unlike the SDK's getData, this keeps reserved keys such as from.
     */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
