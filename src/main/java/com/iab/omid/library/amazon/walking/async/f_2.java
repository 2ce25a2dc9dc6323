package com.iab.omid.library.amazon.walking.async;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Task to add validated session state to AdSessions
 */
public class f_2 extends a_2 {
    public f_2(b.b_2 viewHierarchy, HashSet<String> adSessionIdSet, JSONObject json, long objectMapNodeCount) {
        super(viewHierarchy, adSessionIdSet, json, objectMapNodeCount);
    }

    @Override
    public String doInBackground(Object... objects) {
        // When utils.c.h(d, b.a()) is true the task returns null, and onPostExecute then publishes
        // nothing.
        if (com.iab.omid.library.amazon.utils.c.h(d, b.a())) {
            return null;
        }

        // b.a(d) is reached only for states that passed the check above and are about to be
        // published.
        b.a(d);

        return d.toString();
    }

    @Override
    public void onPostExecute(String adSessionValidatedStatePublish) {
        // A null or empty result skips publishing, but super.onPostExecute still runs in both
        // cases.
        if (!TextUtils.isEmpty(adSessionValidatedStatePublish)) {
            b(adSessionValidatedStatePublish);
        }

        super.onPostExecute(adSessionValidatedStatePublish);
    }

    private void b(String adSessionValidatedStatePublish) {
        com.iab.omid.library.amazon.internal.c sessionManager = com.iab.omid.library.amazon.internal.c.c();
        if (sessionManager != null) {
            for (com.iab.omid.library.amazon.adsession.a_2 adSession : sessionManager.b()) {
                if (c_2.contains(adSession.getAdSessionId())) {
                    // Same session filter as in e, but the state goes through the publisher's b
                    // method rather than a.
                    adSession.getAdSessionStatePublisher().b(adSessionValidatedStatePublish, e);
                }
            }
        }
    }
}
