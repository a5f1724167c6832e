/*
 * Lets the user take a photo with the camera app and shows a preview from
 * CameraImage.compressBitmap. On confirm, it uploads the file with a Volley multipart request and
 * returns the server's filename as the "url" extra. dispatchTakePhotoIntent creates the target
 * file and stores its path in mCurrentPhotoPath, onActivityResult reads that file for the preview,
 * and the confirm button uploads from the same path. The path is saved and restored with instance
 * state, since this activity may be recreated while the camera app runs.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CameraImage;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PhotoMultipartRequest;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends BaseActivity {

    private static final String LOG_TAG = "CameraActivity";

    static final String JPEG_FILE_PREFIX = "IMG_";
    static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Bundle key under which mCurrentPhotoPath survives recreation.
     */
    private static final String IMAGE_PATH = "path";

    /**
     * "" before any capture, an absolute file path after setup, and null after a failed setup.
     */
    String mCurrentPhotoPath = "";

    private ImageView mIvCameraItemPicture;

    /**
     * Lets other components send Messages to IncomingHandler.
     */
    final protected Messenger mMessenger = new Messenger(new IncomingHandler());

    private AlertDialog mAlertDialog;

    /**
     * Any other what value goes to Handler.handleMessage, which does nothing by default.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // message 13 is swallowed
                case Common.Msg.DONE_DERIVERY_RESPONSE:
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        LinearLayout btnCameraTakePicture = (LinearLayout) findViewById(R.id.btnCameraTakePicture);
        btnCameraTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 300: request code for taking a picture
                dispatchTakePhotoIntent(Common.ActCode.CAMERA_REQUEST);
            }
        });

        mIvCameraItemPicture = (ImageView) findViewById(R.id.ivCameraItemPicture);
        Button btnCameraConfirm = (Button) findViewById(R.id.btnCameraConfirm);
        btnCameraConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every confirm click uses the app's shared request queue.
                RequestQueue rQueue = GlobalData.getInstance().getRequestQueue();

                // Empty means no photo was taken and null that the photo file could not be set up.
                // In both cases the result is RESULT_OK with no "url" extra.
                if(StringUtils.isNotEmpty(mCurrentPhotoPath)) {
                    String url_upload = Common.Api.UPLOAD_PHOTO;
                    File imageFile = new File(mCurrentPhotoPath);

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An upload error is logged and shown. The activity stays open with
                            // no result set, so the user can confirm again.
                            LogUtils.e(LOG_TAG, "onErrorResponse : " + error.getMessage());
                            ToastUtil.show(CameraActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
                        }
                    };

                    Response.Listener<String> listener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.e(LOG_TAG, "Resposne : " + response);
                            JSONObject jObject = null;
                            try {
                                jObject = new JSONObject(response);
                                // A missing or false "success" returns an empty filename. Success
                                // with no "filename" also gives "", since optString defaults to
                                // it.
                                if(jObject.optBoolean("success")) {
                                    String filename = jObject.optString("filename");
                                    moveActivity(filename);
                                } else {
                                    moveActivity("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    // Sent with no extra headers.
                    Map<String, String> headers = new HashMap<String, String>();
                    PhotoMultipartRequest multipartRequest = new PhotoMultipartRequest(url_upload, errorListener, listener,
                            imageFile, headers);

                    // Volley delivers both listeners on the main thread, so they can call finish
                    // directly.
                    rQueue.add(multipartRequest);

                } else {
                    LogUtils.e(LOG_TAG, "pic upload failed");
                    // The caller gets RESULT_OK but a null "url" extra.
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Every parsed response ends here; an empty url means no filename came back.
     */
    private void moveActivity(String url) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("url", url);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void dispatchTakePhotoIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        // Only CAMERA_REQUEST sets up an output file. Any other code launches the camera without
        // EXTRA_OUTPUT and leaves the path as it was.
        switch (actionCode) {
            case Common.ActCode.CAMERA_REQUEST:
                try {
                    photoFile = CameraImage.setupPhotoFile();
                    // EXTRA_OUTPUT makes the camera app write the full image to this file instead
                    // of returning it in the result.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    mCurrentPhotoPath = photoFile.getAbsolutePath();

                    LogUtils.e(LOG_TAG, "dispatchTakePhotoIntent mCurrentPhotoPath : " + mCurrentPhotoPath);

                    // Until confirm sets another result, finishing this activity returns
                    // RESULT_CANCELED carrying this capture intent.
                    setResult(RESULT_CANCELED, takePictureIntent);
                    takePictureIntent.putExtra("return-data", true);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The capture still launches below, only without an output file.
                    mCurrentPhotoPath = null;
                }
                break;

            default:
                break;
        }
        startActivityForResult(takePictureIntent, actionCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture for CAMERA_REQUEST refreshes the preview; a cancelled one
        // leaves the old image shown.
        if(resultCode == RESULT_OK && requestCode == Common.ActCode.CAMERA_REQUEST) {
            LogUtils.w(LOG_TAG, "onActivityResult currentPhotoPath : " + mCurrentPhotoPath);
            Bitmap bitmap = CameraImage.compressBitmap(mCurrentPhotoPath, mIvCameraItemPicture);
            mIvCameraItemPicture.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.e(LOG_TAG, "onSaveInstanceState mCurrentPhotoPath : " + mCurrentPhotoPath);
        outState.putString(IMAGE_PATH, mCurrentPhotoPath);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Logs the value before it is overwritten from the bundle.
        LogUtils.e(LOG_TAG, "onRestoreInstanceState mCurrentPhotoPath : " + mCurrentPhotoPath);
        super.onRestoreInstanceState(savedInstanceState);

        // Overwrites whatever onCreate left. A bundle without the key yields null, the same state
        // as a failed setup.
        mCurrentPhotoPath = savedInstanceState.getString(IMAGE_PATH);
    }
}
