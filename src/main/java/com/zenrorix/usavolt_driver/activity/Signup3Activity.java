/*
 * Captures one photo of a signup document and uploads it, handing the stored filename back to the
 * calling screen. The photo comes from the camera or from a gallery pick, and both paths go
 * through the system crop screen. The shared fields mPhotoUri and mCurrentPhotoPath carry the
 * photo file from the point where an intent is launched into onActivityResult, where the preview
 * is drawn on the camera button, and then into requestIdCardApi for the multipart upload.
 * documentsType chooses the title, the visible layouts and which Driver picture field is read and
 * written. The photo path, the type and the driver JSON are saved and restored across recreation.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CameraImage;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PhotoMultipartRequest;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup3Activity extends SignupBaseActivity {

    private static final String LOG_TAG = "Signup3Activity";

    /**
     * Driver model rebuilt from the JSON "driver" extra or from saved state. Its absolute picture
     * paths seed the preview, and the uploaded filename is written back into it.
     */
    private Driver mDriver;
    /**
     * Path of the photo file shown and uploaded. It is set before the camera launch, by
     * createSaveCropFile for gallery copies, or by checkExistBitmapPath from the driver. It
     * becomes null when the camera file cannot be created.
     */
    private String mCurrentPhotoPath = "";

    /**
     * File Uri given to the camera as EXTRA_OUTPUT and to the crop screen as both input and
     * output, so the cropped image replaces the file in place.
     */
    private Uri mPhotoUri;

    /**
     * Kept so a second showChooseDialog call does not open another dialog, and so the item click
     * can dismiss it.
     */
    private AlertDialog mChooseDialog;

    private ImageButton mBtnSignup3Camera;
    private LinearLayout mLayoutSampleImage;
    private LinearLayout mLayoutTitleDesc;
    private ImageView mIvCameraBg;

    private boolean mIsLoginMode;

    /**
     * Which document this screen collects. It picks the title and layout in onCreate and the
     * Driver field used in checkExistBitmapPath and after upload. NONE blocks the success result
     * after an upload.
     */
    private int documentsType = Common.DocumentsType.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup3);

        String serialize = null;

        // Saved state wins over the intent, so a recreated screen keeps the photo path taken
        // before recreation rather than the driver's stored path.
        if (savedInstanceState != null) { // screen rotation
            mCurrentPhotoPath = savedInstanceState.getString("path");

            documentsType = savedInstanceState.getInt("documentsType", Common.DocumentsType.NONE);

            serialize = savedInstanceState.getString("driver");
            if (StringUtils.isNotEmpty(serialize)) {
                try {
                    // A parse failure leaves mDriver null here, and onResume then tries the intent
                    // extras instead.
                    mDriver = JacksonUtils.toObject(serialize, Driver.class);
                } catch (Exception e) {

                }
            }
        } else {

            if (getIntent() != null) {

                documentsType = getIntent().getIntExtra("documentsType", Common.DocumentsType.NONE);

                Bundle extra = getIntent().getExtras();
                if (extra != null && extra.containsKey("driver")) {
                    serialize = extra.getString("driver");
                    mDriver = JacksonUtils.toObject(serialize, Driver.class);
                }
            }
        }


        mBtnSignup3Camera = (ImageButton) findViewById(R.id.btnSignup3Camera);
        // The button goes straight to the camera. The camera/gallery chooser is only offered
        // through showChooseDialog.
        mBtnSignup3Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePhotoIntent(Common.ActCode.CAMERA_REQUEST);
            }
        });

        mLayoutSampleImage = (LinearLayout)findViewById(R.id.layoutSampleImage);
        mLayoutTitleDesc = (LinearLayout)findViewById(R.id.layout_title_desc);


        // Non-PUBLIC trans types get a per-document title on a rectangular frame. PUBLIC shows
        // either the car picture title or, for every other type including NONE, the identity card
        // title.
        if(mDriver.getTransType() != Common.TransType.PUBLIC) {

            if(documentsType == Common.DocumentsType.DRIVER_LICENSE){
                setTitleText(R.string.driverLicenseReceive);

                // INVISIBLE hides the sample but keeps its space. GONE in the other branches also
                // removes it from the layout.
                mLayoutSampleImage.setVisibility(View.INVISIBLE);

            }else if(documentsType == Common.DocumentsType.DRIVER_REGISTRATION){
                setTitleText(R.string.driverRegistrationReceive);

                mLayoutSampleImage.setVisibility(View.GONE);
                mLayoutTitleDesc.setVisibility(View.INVISIBLE);

            }else if(documentsType == Common.DocumentsType.RESIDENT_REGISTRATION){
                setTitleText(R.string.residentRegistrationReceive);

                mLayoutSampleImage.setVisibility(View.GONE);
                mLayoutTitleDesc.setVisibility(View.INVISIBLE);

            }

            mIvCameraBg = (ImageView)findViewById(R.id.ivCameraBg);
            mIvCameraBg.setBackgroundResource(R.drawable.driver_documents_pic_rect);


        }else {

            if(documentsType == Common.DocumentsType.CAR_PICTURE) {
                setTitleText(R.string.driverPicReceive);
                mLayoutSampleImage.setVisibility(View.GONE);
                mLayoutTitleDesc.setVisibility(View.INVISIBLE);
            }else {
                setTitleText(R.string.identityCardPublicReceive);
            }

        }


        // Draws any picture the driver already has for this document type on the camera button.
        if (mDriver != null) {
            checkExistBitmapPath();
        }
    }

    private void showChooseDialog() {
        if (mChooseDialog != null && mChooseDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_choose_get_picture, null);

        ListView listView = (ListView) layout.findViewById(R.id.list_view);

        List<String> strList = new ArrayList<String>();

        strList.add(getString(R.string.mode_camera));
        strList.add(getString(R.string.mode_gallery));

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(Signup3Activity.this,
                        android.R.layout.simple_list_item_1, strList);

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order strList was filled in: 0 is the camera, 1 is the
                // gallery.
                switch (position) {
                    case 0:
                        dispatchTakePhotoIntent(Common.ActCode.CAMERA_REQUEST);
                        break;
                    case 1:
                        doTakeAlbumAction();
                        break;
                }

                // mChooseDialog is assigned before show(), so it is non-null by the time any item
                // can be clicked.
                mChooseDialog.dismiss();
            }
        });

        builder.setView(layout);
        mChooseDialog = builder.create();
        mChooseDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Second chance to load the driver when the saved-state JSON failed to parse or was
        // absent.
        if (mDriver == null) {
            Bundle extra = getIntent().getExtras();
            if (extra != null && extra.containsKey("driver")) {
                String serialize = extra.getString("driver");
                mDriver = JacksonUtils.toObject(serialize, Driver.class);
            }
        }

        getNextButton().setText(R.string.apply);
    }

    /**
     * Maps the document type to the Driver path field. DRIVER_LICENSE and IDENTITY_CARD share the
     * id card path, and DRIVER_REGISTRATION and CAR_PICTURE share the registration path. The path
     * is only replaced when that field is non-null, so a restored path otherwise survives.
     */
    private void checkExistBitmapPath() {

        switch (documentsType){

            case Common.DocumentsType.DRIVER_LICENSE:
            case Common.DocumentsType.IDENTITY_CARD:
                if(mDriver != null) {
                    if(mDriver.getIdcardPicAbsolute() != null && mBtnSignup3Camera != null) {
                        mCurrentPhotoPath = mDriver.getIdcardPicAbsolute();
                    }
                }
                break;
            case Common.DocumentsType.DRIVER_REGISTRATION:
            case Common.DocumentsType.CAR_PICTURE:
                if(mDriver != null) {
                    if(mDriver.getDriverRegistPicAbsolute() != null && mBtnSignup3Camera != null) {
                        mCurrentPhotoPath = mDriver.getDriverRegistPicAbsolute();
                    }
                }
                break;

            case Common.DocumentsType.RESIDENT_REGISTRATION:
                if(mDriver != null) {
                    if(mDriver.getResidentRegistrationAbsolute() != null && mBtnSignup3Camera != null) {
                        mCurrentPhotoPath = mDriver.getResidentRegistrationAbsolute();
                    }
                }
                break;
        }

        if (StringUtils.isNotEmpty(mCurrentPhotoPath) && mBtnSignup3Camera != null) {
            // Decodes the file scaled with the button passed in and shows it as the button image.
            Bitmap bitmap = CameraImage.compressBitmap(mCurrentPhotoPath, mBtnSignup3Camera);
            mBtnSignup3Camera.setImageBitmap(bitmap);
        }
    }

    /**
     * Set to true once a crop is started from a camera result.
     */
    boolean isCropFromCamera = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results return here, leaving mCurrentPhotoPath as set before the
        // launch.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The camera wrote to mPhotoUri through EXTRA_OUTPUT, so the photo is read from
            // mCurrentPhotoPath rather than from the result intent.
            case Common.ActCode.CAMERA_REQUEST: // camera capture
                LogUtils.w(LOG_TAG, "onActivityResult CAMERA_REQUEST currentPhotoPath : " + mCurrentPhotoPath);
                try {
                    // The crop action is handled only where an app provides it. With no handler,
                    // ActivityNotFoundException shows the uncropped photo instead.
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(mPhotoUri,"image/*");
                    cropIntent.putExtra("output",mPhotoUri);
                    startActivityForResult(cropIntent, Common.ActCode.CROP_FROM_CAMERA);
                    isCropFromCamera = true;
                }catch(ActivityNotFoundException anfe){
                    if (StringUtils.isNotEmpty(mCurrentPhotoPath)) {
                        Bitmap bitmapCur = CameraImage.compressBitmap(mCurrentPhotoPath, mBtnSignup3Camera);
                        mBtnSignup3Camera.setImageBitmap(bitmapCur);
                    }
                }
                break;
            // The crop wrote back to the same file, so re-rendering mCurrentPhotoPath shows the
            // cropped image.
            case Common.ActCode.CROP_FROM_CAMERA: { // crop finished
                if (StringUtils.isNotEmpty(mCurrentPhotoPath)) {
                    Bitmap bitmapCur = CameraImage.compressBitmap(mCurrentPhotoPath, mBtnSignup3Camera);
                    mBtnSignup3Camera.setImageBitmap(bitmapCur);
                }
                break;
            }

            case Common.ActCode.TAKE_FORM_GALLERY: { // picked from album
                if (intent != null) {


                    // The gallery returns a content Uri. It is resolved to a real file and copied
                    // to a new file, so the crop edits the copy and not the gallery original.
                    mPhotoUri = intent.getData();
                    if(mPhotoUri != null) {

                        //copy the file.
                        File src = getImageFile(mPhotoUri);
                        // Also moves mCurrentPhotoPath to the new copy's path before the copy is
                        // attempted.
                        mPhotoUri = createSaveCropFile();

                        // Without a source file or a copy there is nothing to crop; the missing
                        // file at mCurrentPhotoPath then stops the upload with a prompt.
                        if (src != null && copyFile(src, new File(mPhotoUri.getPath()))) {
                            Intent cropIntent = new Intent("com.android.camera.action.CROP");
                            cropIntent.setDataAndType(mPhotoUri,"image/*");
                            cropIntent.putExtra("output",mPhotoUri);
                            startActivityForResult(cropIntent, Common.ActCode.CROP_FROM_CAMERA);
                        }
                    }


                }
                break;
            }

            // A RESULT_OK from the next step is passed up and this screen closes as well.
            case Common.ActCode.ACTIVITY_SIGNUP4: {
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null when camera file setup failed, in which case no path is stored.
        if (mCurrentPhotoPath != null) {
            LogUtils.e(LOG_TAG, "onSaveInstanceState mCurrentPhotoPath : " + mCurrentPhotoPath);
            outState.putString("path", mCurrentPhotoPath);
        }

        if (mDriver != null) {
            // Stored as JSON under the same "driver" key that onCreate and onRestoreInstanceState
            // parse.
            outState.putString("driver", mDriver.toJsonString());
        }

        outState.putInt("documentsType", documentsType);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.e(LOG_TAG, "onRestoreInstanceState mCurrentPhotoPath : " + mCurrentPhotoPath);
        // Runs after onCreate has already applied these keys and drawn the preview, and sets the
        // same fields from the bundle again.
        super.onRestoreInstanceState(savedInstanceState);

        if (null != savedInstanceState) {

            mCurrentPhotoPath =  savedInstanceState.getString("path");
            documentsType = savedInstanceState.getInt("documentsType", Common.DocumentsType.NONE);
            String serializedDriving = savedInstanceState.getString("driver");
            if (StringUtils.isNotEmpty(serializedDriving)) {
                try {
                    mDriver = JacksonUtils.toObject(serializedDriving, Driver.class);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Only CAMERA_REQUEST prepares an output file and path. Any other code launches the camera
     * without EXTRA_OUTPUT.
     */
    private void dispatchTakePhotoIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (actionCode == Common.ActCode.CAMERA_REQUEST) {
            File photoFile = null;
            try {
                photoFile = CameraImage.setupPhotoFile();
                mPhotoUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                // Recorded before the launch because a capture with EXTRA_OUTPUT may return a
                // result intent with no data, so onActivityResult relies on this field.
                mCurrentPhotoPath = photoFile.getAbsolutePath();

                LogUtils.e(LOG_TAG, "dispatchTakePhotoIntent mCurrentPhotoPath : " + mCurrentPhotoPath);

                takePictureIntent.putExtra("return-data", true);
            } catch (IOException e) {
                e.printStackTrace();
                // A null path makes requestIdCardApi finish with an empty result instead of
                // uploading.
                mCurrentPhotoPath = null;
            }
        }

        // Launched even when file setup failed, in which case no output Uri is attached.
        startActivityForResult(takePictureIntent, actionCode);
    }

    private void doTakeAlbumAction() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("vnd.android.cursor.dir/image");
        startActivityForResult(i, Common.ActCode.TAKE_FORM_GALLERY);
    }

    private Uri createSaveCropFile(){
        Uri uri;
        // The name is "test" plus the current millisecond count, so 1234 gives "test1234.jpg"
        // inside /sdcard/test/. The directory is not created here, and if it is missing, opening
        // the FileOutputStream throws and copyFile returns false.
        String fileName = "test" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        uri = Uri.fromFile(new File("/sdcard/test/", fileName));
        mCurrentPhotoPath = uri.getPath();
        return uri;
    }

    /**
     * Resolves a content Uri to a filesystem path through the DATA column. A null Uri queries all
     * external images and takes the newest by DATE_MODIFIED. Returns null when no row matches or
     * the row has no path.
     */
    private File getImageFile(Uri selectedImg) {
        Uri filePathUri = selectedImg;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        if ( selectedImg == null ) {
            filePathUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // Rows come newest-first by DATE_MODIFIED, so the null-Uri case yields the latest external
        // image.
        Cursor cursor = getContentResolver().query(filePathUri,filePathColumn,null,null,MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if ( cursor == null ) return null;
        if ( cursor.getCount() < 1 ) {
            cursor.close();
            return null;
        }

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // At least one row exists here, so moving to the first row lands on data.
        cursor.moveToFirst();

        String imgPath = cursor.getString(column_index);
        if (cursor != null) {
            cursor.close();
        }

        return imgPath != null ? new File(imgPath) : null;
    }

    /**
     * Returns false if the source cannot be opened or any copy step throws IOException. The input
     * stream is closed in finally either way.
     */
    public static boolean copyFile(File src, File dst) {
        boolean result = false;

        try {
            InputStream in = new FileInputStream(src);
            try {
                result = copyToFile(in, dst);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 only at end of stream. A read of 0 writes nothing and loops
                // again.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                // The destination is closed even when a write fails, so a partial file can remain
                // at destFile after a false return.
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void requestIdCardApi() {
        RequestQueue requestQueue = GlobalData.getInstance().getRequestQueue();
        // With no path, nothing is uploaded and the caller gets RESULT_OK with an Intent carrying
        // no pic_url.
        if (mCurrentPhotoPath != null) {
            String url = Common.Api.UPLOAD_ID_CARD;
            File file = new File(mCurrentPhotoPath);

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(LOG_TAG, "onErrorResponse : " + error.getMessage());
                    ToastUtil.show(Signup3Activity.this, R.string.error_server_connect, Toast.LENGTH_LONG);
                }
            };

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.e(LOG_TAG, "Resposne : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // optBoolean gives false when "success" is missing, which leads to the
                        // failure toast.
                        if (object.optBoolean("success")) {
                            // optString returns an empty string, not null, for a missing key, so
                            // here only documentsType NONE prevents the result and finish.
                            String filename = object.optString("filename");
                            if(filename != null && documentsType != Common.DocumentsType.NONE) {
                                Intent intent = new Intent();

                                // The driver is updated in this activity only. The caller learns
                                // the result through the documentsType, pic_url and PicAbsolute
                                // extras.
                                switch (documentsType){

                                    case Common.DocumentsType.DRIVER_LICENSE:
                                    case Common.DocumentsType.IDENTITY_CARD:
                                        mDriver.setIdcardPic(filename);

                                        break;
                                    case Common.DocumentsType.DRIVER_REGISTRATION:
                                    case Common.DocumentsType.CAR_PICTURE:
                                        mDriver.setRegistrationImgUrl(filename);

                                        break;

                                    case Common.DocumentsType.RESIDENT_REGISTRATION:
                                        mDriver.setResidentRegistrationImgUrl(filename);

                                        break;
                                }

                                intent.putExtra("documentsType", documentsType);
                                intent.putExtra("pic_url", filename);
                                intent.putExtra("PicAbsolute", mCurrentPhotoPath);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            // Shows the server's reason when present, or else the generic
                            // upload-failure message.
                            String reason = object.optString("reason", getString(R.string.msgFailedImageUpload));
                            ToastUtil.show(Signup3Activity.this, reason, Toast.LENGTH_LONG);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtil.show(Signup3Activity.this, R.string.error_server_connect, Toast.LENGTH_LONG);
                    }
                }
            };

            HashMap<String, String> params = new HashMap<String, String>();
            // Posts the photo file with an empty parameter map. The listeners above run on the
            // response.
            PhotoMultipartRequest request = new PhotoMultipartRequest(url, errorListener, responseListener, file, params);
            requestQueue.add(request);
        } else {
            LogUtils.e(LOG_TAG, "pic upload failed");

            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void doStartNextActivity() {
        if (mDriver != null) {
            if (StringUtils.isEmpty(mDriver.getPhone())) {
                // RandomUtils excludes the upper bound, so the phone becomes a 6- or 7-digit
                // number in 821000..8209999 when none is set.
                int phoneNumber = RandomUtils.nextInt(821000, 8210000);
                mDriver.setPhone(String.valueOf(phoneNumber));
            }

            // Decoding acts as a check that the file at mCurrentPhotoPath is a readable image.
            // Only then is the upload started, and otherwise the user is asked to take a picture.
            Bitmap bitmap = CameraImage.compressBitmap(mCurrentPhotoPath, mBtnSignup3Camera);
            if (bitmap != null) {
                requestIdCardApi();
            } else {
                ToastUtil.show(getApplicationContext(), getString(R.string.alertPicReceive), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected SetupViewHolder getLeftStepResourceHolder() {
        // The step header shows step two as active on the left and step three on the right.
        return new SetupViewHolder(R.drawable.two_on, R.string.step_two);
    }

    @Override
    protected SetupViewHolder getRightStepResourceHolder() {
        return new SetupViewHolder(R.drawable.three, R.string.step_three);
    }

    @Override
    protected int getHeaderStringResourceId() {
        return R.string.titleSignup3Activity;
    }


}
