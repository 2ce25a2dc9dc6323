package com.iab.omid.library.amazon.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Task to add session state to AdSessions
 */
public class e extends a_2 {
    public e(b.b_2 viewHierarchy, HashSet<String> adSessionIdSet, JSONObject json, long objectMapNodeCount) {
        super(viewHierarchy, adSessionIdSet, json, objectMapNodeCount);
    }

    @Override
    public String doInBackground(Object... objects) {
        // The state JSON is published as is, with no comparison step like the one in f_2.
        return d.toString();
    }

    @Override
    public void onPostExecute(String adSessionStatePublish) {
        // Matching sessions receive the state before the base class post-execution step runs.
        b(adSessionStatePublish);
        super.onPostExecute(adSessionStatePublish);
    }

    private void b(String adSessionStatePublish) {
        com.iab.omid.library.amazon.internal.c sessionManager = com.iab.omid.library.amazon.internal.c.c();
        // Without a session manager the state is dropped and no session is updated.
        if (sessionManager != null) {
            for (com.iab.omid.library.amazon.adsession.a_2 adSession : sessionManager.b()) {
                // Only sessions whose id is contained in c_2 receive the state; every other
                // session is skipped.
                if (c_2.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().a(adSessionStatePublish, e);
                }
            }
        }
    }
}
