/*
 * Uploads one local error-log file as a multipart request and deletes the file once the request
 * finishes, whether the server answers or the request fails. The constructor only stores the path,
 * file name and an owner number. request() builds the form fields, takes the shared Volley queue
 * from GlobalData and enqueues the upload, so the GlobalData instance must already exist.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrorix.qq_common.common.FileMultipartRequest;
import com.zenrorix.usavolt_driver.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ErrorLogRequest {

    private static final String TAG = "ErrorLogRequest";

    private Context mContext;
    private boolean isDriver;
    private int no;
    private String mPath, mFileName;

    public ErrorLogRequest(Context context, boolean isDriver, int no, String path, String fileName) {
        mContext = context;
        this.isDriver = isDriver;
        this.no = no;
        mPath = path;
        mFileName = fileName;
    }

    public void request() {
        // With an empty path or name nothing is sent and the file on disk is left as it is.
        if (StringUtils.isEmpty(mPath) || StringUtils.isEmpty(mFileName)) {
            return;
        }

        try {
            RequestQueue mQueue = GlobalData.getInstance().getRequestQueue();
            File mFile = new File(mPath);

            // Both listeners delete the file, so a failed upload also removes the log and a later
            // scan of the folder will not find it again.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "onErrorResponse : " + error.getMessage());
                    if (StringUtils.isNotEmpty(mPath)) {
                        if (new File(mPath).delete()) {
                            LogUtils.d(TAG, "deleted file success: " + mPath);
                        } else {
                            LogUtils.d(TAG, "delete file fail: " + mPath);
                        }
                    }
                }
            };

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(TAG, "Resposne : " + response);

                    if (StringUtils.isNotEmpty(mPath)) {
                        if (new File(mPath).delete()) {
                            LogUtils.d(TAG, "deleted file success: " + mPath);
                        } else {
                            LogUtils.d(TAG, "delete file fail: " + mPath);
                        }
                    }
                }
            };

            Map<String, String> params = new HashMap<String, String>();
            // Exactly one owner field is sent. For example, isDriver true and no 12 gives
            // driverNo=12 plus fileName.
            if (isDriver) {
                params.put("driverNo", String.valueOf(no));
            } else {
                params.put("userNo", String.valueOf(no));
            }

            params.put("fileName", mFileName);

            String url = "http://upload.example/files/quickquick/uploadbug.php";
            FileMultipartRequest mFileMultipartRequest = new FileMultipartRequest(url, errorListener, listener, mFile, params);
            // The queue runs the upload asynchronously, so the log line below is written before
            // the outcome is known.
            mQueue.add(mFileMultipartRequest);

            LogUtils.d(TAG, "request..." + mFileName);
        } catch (Exception e) {
            LogUtils.d(TAG, "Exception : " + e.getMessage());
        }
    }
}
