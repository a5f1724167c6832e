/*
 * Captures a finger-drawn signature, saves it as a JPEG, uploads it and then marks the delivery
 * done. onCreate takes the Quick from a DoneDeliveryRequest passed as JSON in the "json" extra.
 * The confirm button snapshots the drawing area to the photo file and uploads it with
 * PhotoMultipartRequest. After the upload, requestChangeQuickStatus sends DONE_DELIVER,
 * requestDriverInfo refreshes the stored driver, and showDoneDeliveryDialog ends the screen with
 * RESULT_OK. The inner SignatureView shares the activity's mPaint and mX/mY. The progress dialog
 * shown on confirm stays up across these requests until one of them finishes or fails.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.DoneDeliveryRequest;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CameraImage;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PhotoMultipartRequest;
import com.zenrorix.usavolt_driver.common.StatusMessage;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.widget.DoneDeliveryPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignatureActivity extends BaseActivity {

	private static final String LOG_TAG = SignatureActivity.class.getSimpleName();

	private View mBtnClose;
	private FrameLayout mLayoutSignatureWrite;
	private Button mBtnSignatureConfirm;
	private LinearLayout mLayoutSignatureReWrite;
	private SignatureView mSignatureView;
	private Paint mPaint;
	/**
	 * Last touch point of the current stroke; touch_move uses it as the curve control point.
	 */
	private float mX, mY;

	/**
	 * Replaced by the server's copy after a successful status change, which is also written back
	 * into this activity's intent under "quick".
	 */
	private Quick mQuick;

	/**
	 * Points at the same path as photoFile; the JPEG is written through this field but uploaded
	 * through photoFile.
	 */
	private File signatureFile;
	private File photoFile;

	private ImageView mIvSignatureWrite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("json")) {
			String json = bundle.getString("json");
			if (StringUtils.isNotEmpty(json)) {
				DoneDeliveryRequest req = JacksonUtils.toObject(json, DoneDeliveryRequest.class);
				if (req != null) {
				    this.mQuick = req.getQuick();
				}	
			}		
		}

		// The dialog only cancels the screen once it is tapped; the rest of onCreate still runs,
		// so the views are set up even without a Quick.
		if (mQuick == null) {
			showOkDialog(R.string.noti, R.string.signature_error, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SignatureActivity.this.setResult(Activity.RESULT_CANCELED);
					SignatureActivity.this.finish();
				}
			});	
		}

		mLayoutSignatureReWrite = (LinearLayout) findViewById(R.id.layoutSignatureReWrite);
		// Tapping "rewrite" empties the shared Path, so every stroke drawn so far is erased at
		// once.
		mLayoutSignatureReWrite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSignatureView != null && mSignatureView.mPath != null) {
					mSignatureView.mPath.reset();
					mSignatureView.invalidate();
				}
			}
		});

		mBtnClose = findViewById(R.id.layout_close);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignatureActivity.this.setResult(Activity.RESULT_CANCELED);
				SignatureActivity.this.finish();
			}
		});

		mBtnSignatureConfirm = (Button) findViewById(R.id.btnSignatureConfirm);
		mBtnSignatureConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View lockingView) {
				// The button is disabled for 1000 ms so that a double tap cannot start two
				// uploads.
				lockingView.setClickable(false);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						lockingView.setClickable(true);
					}
				}, 1000);

				// The FrameLayout's drawing cache holds SignatureView's background and strokes. The
				// bitmap is read before the cache is disabled further down.
				mLayoutSignatureWrite.setDrawingCacheEnabled(true);
				Bitmap bitmap = mLayoutSignatureWrite.getDrawingCache();

				// Shown before any file work and hidden on each early return below, or later by
				// the request callbacks.
				showProgressDialog(0, false);
				String ext_storage_state = Environment.getExternalStorageState();
				// The JPEG is written only when external storage is mounted; otherwise the upload
				// still runs with whatever photoFile holds.
				if (ext_storage_state.equals(Environment.MEDIA_MOUNTED)) {
					try {
						photoFile = CameraImage.setupPhotoFile();
						if (!photoFile.exists()) {
							photoFile.mkdir();
						}
						signatureFile = new File(photoFile.getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
						hideProgressDialog();
						return;
					}
					FileOutputStream outStream;
					try {
						outStream = new FileOutputStream(signatureFile);
						// Quality 10 out of 100 keeps the uploaded file small at the cost of image
						// detail.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outStream);
						outStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						hideProgressDialog();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						hideProgressDialog();
						return;
					}
				}

				// Disabled only after the bitmap has been compressed, since the cached bitmap
				// belongs to the view's drawing cache.
				mLayoutSignatureWrite.setDrawingCacheEnabled(false);
				// The upload goes through the shared GlobalData queue, as the status and driver
				// requests do.
				RequestQueue requestQueue = GlobalData.getInstance().getRequestQueue();
				String url = Common.Api.UPLOAD_PHOTO;
				ErrorListener errorListener = new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.e(LOG_TAG, "onErrorResponse");
						hideProgressDialog();
						ToastUtil.show(SignatureActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
					}
				};
				Listener<String> responseListener = new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e(LOG_TAG, "Resposne : " + response);
						try {
							JSONObject result = new JSONObject(response);
							// On success the server's file name becomes the Quick's pic before
							// DONE_DELIVER is sent; without success the status is still sent,
							// leaving pic unchanged.
							if (result.optBoolean("success")) {
								try {
									CameraImage.clearPhotoFiles();
								} catch (IOException e) {
									e.printStackTrace();
								}
								String resImageFileName = result.optString("filename");
								mQuick.setPic(resImageFileName);
								requestChangeQuickStatus(mQuick, Common.Status.DONE_DELIVER);
							} else {
								requestChangeQuickStatus(mQuick, Common.Status.DONE_DELIVER);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideProgressDialog();
						}
					}
				};
				// No form fields are added, so the multipart request carries only the photo file.
				HashMap<String, String> parameter = new HashMap<String, String>();
				PhotoMultipartRequest request = new PhotoMultipartRequest(url, errorListener, responseListener,
						photoFile, parameter);
				requestQueue.add(request);
			}
		});

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5);

		mLayoutSignatureWrite = (FrameLayout) findViewById(R.id.layoutSignatureWrite);
		mSignatureView = new SignatureView(this);
		mLayoutSignatureWrite.addView(mSignatureView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Posts driverNo, quickNo and newStatus to the status API, adding pic only for DONE_DELIVER.
	 * The quick is removed from the accept manager on any server response, successful or not. For
	 * a DONE_DELIVER outcome the chain continues in requestDriverInfo with the progress dialog
	 * still shown; in every other case the dialog is hidden here.
	 */
	private void requestChangeQuickStatus(final Quick quick, final int newStatus) {
		try {
			String url = Common.Api.CHANGE_QUICK_STATUS;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("driverNo", quick.getDriverNo());
			jsonObject.put("quickNo", quick.getQuickNo());
			jsonObject.put("newStatus", newStatus);
			if (newStatus == Common.Status.DONE_DELIVER) {
				jsonObject.put("pic", quick.getPic());
			}
			LogUtils.d(LOG_TAG, "requestChangeQuickStatus... : " + newStatus);
			Listener<JSONObject> responseListener = new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					QuickDriverService.getService().getQuickAcceptManager().removeQuick(quick);
					if (response.optBoolean("success")) {
						String quickStr = response.optString("quick");
						if (StringUtils.isNotEmpty(quickStr)) {
							mQuick = JacksonUtils.toObject(quickStr, Quick.class);
							LogUtils.i(LOG_TAG, "quickStatus response. quick : " + mQuick.toJsonString());
						    String message = StatusMessage.getMessage(mQuick.getStatus());
						    String statusText = SignatureActivity.this.getString(R.string.status_current) + " - " + message;
						    SignatureActivity.this.getIntent().putExtra("quick", mQuick.toJsonString());
						    int status = mQuick.getStatus();
							// Only a returned status of DONE_DELIVER continues to the driver
							// refresh; another returned status stops here with the dialog hidden.
							if (status == Common.Status.DONE_DELIVER) {
								requestDriverInfo(mQuick.getDriverNo());
								return;
							}
						} else if (newStatus == Common.Status.DONE_DELIVER) {
							requestDriverInfo(mQuick.getDriverNo());
							return;
						}
						hideProgressDialog();
					} else {
						hideProgressDialog();
						// The server's "reason" text is shown as is, so an empty reason produces
						// an empty toast.
						String message = response.optString("reason");
						ToastUtil.show(SignatureActivity.this, message, Toast.LENGTH_SHORT);
					}
				}
			};
			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					hideProgressDialog();
					VolleyLog.e("Error: ", error.getMessage());
					ToastUtil.show(SignatureActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
				}
			};
			JsonObjectRequest statusRequest = new JsonObjectRequest(url, jsonObject, responseListener, errorListener);
			// Adding request to volley request queue
			GlobalData.getInstance().addToRequestQueue(statusRequest);
		} catch (Exception e) {
			hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the driver record and stores it in CurrentInfos while keeping the password from the
	 * driver already held there. Both the response and the error path end in
	 * showDoneDeliveryDialog, so the delivery is shown as done even when the refresh fails.
	 */
	private void requestDriverInfo(int driverNo) {
		try {
			final String url = Common.Api.GET_DRIVER;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("driverNo", driverNo);
			Listener<JSONObject> responseListener = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideProgressDialog();
					if (response.optBoolean("success")) {
						String driverStr = response.optString("driver");
						if (StringUtils.isNotEmpty(driverStr)) {
							try {
								Driver driver = JacksonUtils.toObject(driverStr, Driver.class);
								driver.setPass(CurrentInfos.getInstance().getDriver().getPass());
								CurrentInfos.getInstance().setDriver(driver);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					showDoneDeliveryDialog();
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					hideProgressDialog();
					showDoneDeliveryDialog();
					VolleyLog.e("Error: ", error.getMessage());
					ToastUtil.show(SignatureActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
				}
			};
			JsonObjectRequest driverRequest = new JsonObjectRequest(url, jsonObject, responseListener, errorListener);
			// Adding request to volley request queue
			GlobalData.getInstance().addToRequestQueue(driverRequest);
		} catch (Exception e) {
			hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Dismissing the popup finishes this screen with RESULT_OK. It then starts MainMenuActivity in
	 * a fresh task, clearing the existing one, with the move_waitorder extra set to true. The
	 * popup is sized 268 by 346 before scaling.
	 */
	private void showDoneDeliveryDialog() {
		DoneDeliveryPopup dialog = new DoneDeliveryPopup(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				SignatureActivity.this.setResult(Activity.RESULT_OK);
				SignatureActivity.this.finish();
				Intent intent = new Intent(SignatureActivity.this, MainMenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("move_waitorder", true);
				startActivity(intent);
			}
		});
		dialog.showDoneDeliveryDialog(convertScaledWidth(268), convertScaledHeight(346));
	}

	/**
	 * Drawing surface for the signature. All strokes accumulate in one Path that is drawn over a
	 * light grey fill, and both end up in the confirmed bitmap.
	 */
	public class SignatureView extends View {

		private Path mPath;

		public SignatureView(Context context) {
			super(context);

			// mLayoutSignatureWrite is assigned before this view is constructed in onCreate, so
			// the measure call does run there.
			if (mLayoutSignatureWrite != null) {
				mLayoutSignatureWrite.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			}

			mPath = new Path();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xFFEEEEEE);
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true regardless of the superclass result keeps this view receiving the
			// MOVE and UP events that follow a DOWN.
			super.onTouchEvent(event);

			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touch_up();
				break;
			default:
				break;
			}
			return true;
		}

		private void touch_start(float x, float y) {
			// moveTo starts a new subpath, so a new stroke does not connect to the end of the
			// previous one.
			mPath.moveTo(x, y);
			mX = x;
			mY = y;

			Runnable r = new Runnable() {
				public void run() {
					invalidate();
				}
			};
			runOnUiThread(r);
		}

		private void touch_move(float mouseX, float mouseY) {
			float dx = Math.abs(mouseX - mX);
			float dy = Math.abs(mouseY - mY);

			if (mPath != null) {
				// Curves toward the midpoint with the previous point as control, which smooths the
				// stroke. For example, from (10,10) to (20,30) the segment ends at (15,20).
				mPath.quadTo(mX, mY, (mouseX + mX) / 2, (mouseY + mY) / 2);
			}
			mX = mouseX;
			mY = mouseY;

			Runnable r = new Runnable() {
				public void run() {
					invalidate();
				}
			};
			runOnUiThread(r);
		}

		private void touch_up() {
			if (mPath != null) {
				// Draws a straight line to the last curve control point, which is also the last
				// touch position, so the stroke reaches where the finger lifted.
				mPath.lineTo(mX, mY);
			}

			Runnable r = new Runnable() {
				public void run() {
					invalidate();
				}
			};
			runOnUiThread(r);
		}
	}
}
