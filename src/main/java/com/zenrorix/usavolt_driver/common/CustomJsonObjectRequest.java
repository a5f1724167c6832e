/*
 * A Volley JsonObjectRequest fixed to POST. The caller gives only the URL, the JSON body and the
 * two listeners, and Volley delivers the parsed reply or the error to them.
 */
package com.zenrorix.usavolt_driver.common;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * POSTs the JSONObject as the JSON body of a server API call and answers the response as a
 * JSONObject.
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {

    public CustomJsonObjectRequest(String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }
}
