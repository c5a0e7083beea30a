/*
 * Builds POST requests to the app's JSON endpoints, sends them on one lazily created Volley queue,
 * and hands each outcome to a RemoteConnectionComplete listener. Every request call first stores
 * the request, service and function names in fields, because url() reads those fields to build the
 * address, together with the current token from Globals. Object replies go to
 * objectRequestComplete, array replies pass through the inner JsonObjectArrayRequest to
 * arrayRequestComplete, and any failure goes to remoteConnectionError. Volley delivers these
 * callbacks on the main thread.
 */
package com.evbevik.deepen.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.evbevik.deepen.data.Constants;
import com.evbevik.deepen.data.Globals;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConnection {

    // constants
    static int TIMEOUT = 10000;

    // one queue, and its dispatcher threads, for every request the app makes
    private static RequestQueue sharedQueue;

    // variables
    private RemoteConnectionComplete listener;
    /**
     * Used only to reach the application context when the shared queue is first created.
     */
    private Context context;
    /**
     * Path parts of the most recent request; each call overwrites them, so url() reflects
     * whichever call set them last.
     */
    private String request;
    private String serviceName;
    private String functionName;

    // Init

    public RemoteConnection(RemoteConnectionComplete listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    // API Calls - JSONObject

    public void requestObject(String request, String serviceName, String functionName, JSONObject params, int timeout) {
        // timeout is in milliseconds; because no retry follows, Volley reports a timeout error
        // once it expires.
        RequestQueue requestQueue = sharedQueue();
        JsonObjectRequest postRequest = getRequestObject(request, serviceName, functionName, params);
        // no retries, no backoff
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 0.0F));
        requestQueue.add(postRequest);
    }

    /**
     * This overload keeps Volley's default retry policy.
     */
    public void requestObject(String request, String serviceName, String functionName, JSONObject params) {
        RequestQueue requestQueue = sharedQueue();
        JsonObjectRequest postRequest = getRequestObject(request, serviceName, functionName, params);
        requestQueue.add(postRequest);
    }

    private JsonObjectRequest getRequestObject(String request, String serviceName, String functionName, JSONObject params) {
        // These must be set before url() is evaluated in the constructor call below, or the
        // address would be built from the previous request's parts.
        this.request = request;
        this.serviceName = serviceName;
        this.functionName = functionName;
        return new JsonObjectRequest
                (Request.Method.POST, url(), params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Volley has already parsed the body as a JSON object; a body that
                                // is not one goes to the error listener instead.
                                listener.objectRequestComplete(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.remoteConnectionError(error);
                    }
                });
    }

    // API Calls - JSONArray

    public void requestArray(String request, String serviceName, String functionName, JSONObject params) {
        // Set first for the same reason as in getRequestObject: url() below reads these fields.
        this.request = request;
        this.serviceName = serviceName;
        this.functionName = functionName;
        RequestQueue requestQueue = sharedQueue();
        JsonObjectArrayRequest postRequest = new JsonObjectArrayRequest
                (Request.Method.POST, url(), params,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                listener.arrayRequestComplete(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.remoteConnectionError(error);
                    }
                });
        requestQueue.add(postRequest);
    }

    // Sends a JSON object and parses the response as a JSON array
    private class JsonObjectArrayRequest extends JsonRequest<JSONArray> {
        public JsonObjectArrayRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
            // A null object is sent as no body; otherwise its JSON text becomes the request body.
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        }
        @Override
        protected com.android.volley.Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try
            {
                // Decodes with the charset named in the response headers, falling back to the
                // JsonRequest default when none is given.
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                // The cache entry comes from the response's own headers; a body that is not a JSON
                // array raises JSONException and becomes a ParseError.
                return Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
            catch (UnsupportedEncodingException e)
            {
                return Response.error(new ParseError(e));
            }
            catch (JSONException je)
            {
                return Response.error(new ParseError(je));
            }
        }
    }

    // Private methods

    private RequestQueue sharedQueue() {
        // Created once from the application context, so the static queue does not keep an activity
        // context alive.
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sharedQueue;
    }

    private String url() {
        // For example, request "user", service "user" and function "signup" give APP_URL +
        // "/json/user/user/signup?selmasuToken=" followed by the current token.
        return Constants.APP_URL +
                "/json/" +
                request + "/" +
                serviceName + "/" +
                functionName +
                "?selmasuToken=" + Globals.token();
    }
}
