/*
 * Fetches churches from the server through RemoteConnection, stores each one as a Church row and
 * reports back to a ChurchesServiceListener. Each API method records its call in functionCall
 * before sending, and the completion callbacks read that field to pick the result type, so one
 * instance expects one request at a time: a second call before the first answer would relabel the
 * first. Array answers (the church list and nearMe) fill data.churches; an object answer fills
 * data.church or, if it carries an error key, goes to serviceError.
 */
package com.evbevik.deepen.services;

import android.content.Context;

import com.android.volley.VolleyError;
import com.evbevik.deepen.data.Church;
import com.evbevik.deepen.data.ChurchesServiceData;
import com.evbevik.deepen.utils.RemoteConnection;
import com.evbevik.deepen.utils.RemoteConnectionComplete;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChurchesService implements RemoteConnectionComplete {

    /**
     * Tells the listener which call finished; NearMe and Churches are told apart by functionCall
     * in arrayRequestComplete.
     */
    public enum Type { Churches, NearMe, Church }

    private ChurchesServiceListener listener;
    private Context context;
    private String request = "church";
    private String service = "church";
    private String functionCall;

    public ChurchesService(ChurchesServiceListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    // API Calls

    public void getChurchesForAutoComplete() {
        functionCall = "churches";
        RemoteConnection connection = new RemoteConnection(this, context);
        // Sends empty params; the answer arrives in arrayRequestComplete.
        connection.requestArray(request, service, functionCall, new JSONObject());
    }

    public void nearMe(double latitude, double longitude) {
        functionCall = "nearMe";
        JSONObject params = new JSONObject();
        // put throws JSONException for a NaN or infinite coordinate; then nothing is sent and the
        // listener is never called.
        try {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            RemoteConnection connection = new RemoteConnection(this, context);
            connection.requestArray(request, service, functionCall, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getChurch(String churchId) {
        functionCall = "church";
        JSONObject params = new JSONObject();
        try {
            params.put("churchId", churchId);
            RemoteConnection connection = new RemoteConnection(this, context);
            // Expects a single object back, handled by objectRequestComplete.
            connection.requestObject(request, service, functionCall, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // RemoteConnectionComplete

    @Override
    public void objectRequestComplete(JSONObject response) {
        // Server errors come as an object with an error key, passed on as text.
        if (response.has("error")) {
            listener.serviceError(response.optString("error"));
            return;
        }
        ChurchesServiceData data = new ChurchesServiceData();
        data.church = save(response);
        listener.churchServiceComplete(Type.Church, data);
    }

    @Override
    public void arrayRequestComplete(JSONArray response) {
        ChurchesServiceData data = new ChurchesServiceData();
        for (int i = 0; i < response.length(); i++) {
            data.churches.add(save(response.optJSONObject(i)));
        }
        // Only nearMe is labelled NearMe; the church list call ("churches") is labelled Churches.
        listener.churchServiceComplete(functionCall.equals("nearMe") ? Type.NearMe : Type.Churches, data);
    }

    @Override
    public void remoteConnectionError(VolleyError error) {
        listener.serviceError(error.toString());
    }

    // Keeps one row per church; the home church flag is the device's own and survives an update
    private Church save(JSONObject json) {
        Church church = new Church();
        church.churchId = json.optString("churchId");
        church.name = json.optString("name");
        church.logo = json.optString("logo");
        church.icon = json.optString("icon");
        church.primaryColour = json.optString("primaryColour");
        church.city = json.optString("city");
        church.state = json.optString("state");
        church.country = json.optString("country");
        church.web = json.optString("web");
        church.facebook = json.optString("facebook");
        church.instagram = json.optString("instagram");
        church.youtube = json.optString("youtube");
        // Looks up an existing row by churchId; reusing its id makes save() update that row
        // instead of inserting a second one.
        Church stored = church(church.churchId);
        if (stored != null) {
            church.setId(stored.getId());
            church.homeChurch = stored.homeChurch;
        }
        // Writes the row and returns the same object, now carrying its row id.
        church.save();
        return church;
    }

    // Class Methods

    public static Church church(String churchId) {
        // The query names the churchId column as church_Id; the first match is returned, or null
        // when there is none.
        List<Church> churches = Church.find(Church.class, "church_Id = ?", churchId);
        if (churches.size() > 0)
            return churches.get(0);
        return null;
    }

    public static Church homeChurch() {
        // The boolean column is matched against "1", selecting a church flagged homeChurch; if
        // several are flagged, the first returned wins.
        List<Church> churches = Church.find(Church.class, "home_Church = ?", "1");
        if (churches.size() > 0)
            return churches.get(0);
        return null;
    }
}
