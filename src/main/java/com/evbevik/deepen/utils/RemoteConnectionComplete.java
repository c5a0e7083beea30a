/*
 * Callbacks through which RemoteConnection delivers a JSON object reply, a JSON array reply or a
 * Volley failure.
 */
package com.evbevik.deepen.utils;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RemoteConnectionComplete {
    void objectRequestComplete(JSONObject response);
    void arrayRequestComplete(JSONArray response);
    void remoteConnectionError(VolleyError error);
}
