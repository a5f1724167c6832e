/*
 * A thin subclass that passes the URL, listeners, file and form fields unchanged to
 * FileMultipartRequest, so all request building and response handling happen in that parent.
 */
package com.zenrorix.usavolt_driver.common;

import com.android.volley.Response;
import com.zenrorix.qq_common.common.FileMultipartRequest;

import java.io.File;
import java.util.Map;

/**
 * Uploads a photo (camera picture, signature, ID card) with the given string fields as
 * multipart/form-data. The listener gets the server's JSON answer as text.
 */
public class PhotoMultipartRequest extends FileMultipartRequest {

    public PhotoMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                                 File file, Map<String, String> params) {
        super(url, errorListener, listener, file, params);
    }
}
