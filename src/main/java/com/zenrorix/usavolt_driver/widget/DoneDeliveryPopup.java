/*
 * Builds a dialog that greets the current driver, read from the CurrentInfos singleton at
 * construction, with their name, today's completed count and a profile picture loaded through
 * Volley. The constructor inflates the layout first and then fills it, so the view fields are set
 * before any driver data is applied. showDoneDeliveryDialog sizes the picture before showing, and
 * tapping the close layout dismisses the dialog.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.VolleySingleton;

import org.apache.commons.lang3.StringUtils;

public class DoneDeliveryPopup extends CustomDialog implements View.OnClickListener {
	private TextView mTvDoneDeliveryMsg, mTvCompleteCnt;
	private LinearLayout mLayoutClose;
	private NetworkImageView mNetworkImageView;
	private Context mContext;
	private ImageLoader mImageLoader;
	private View mView;
	private DialogInterface.OnClickListener mOkListener;

	public DoneDeliveryPopup(Context context) {
		this(context, R.style.CustomDialogTheme);
	}

	public DoneDeliveryPopup(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		initLayout();
		// With no current driver, the views keep the text and image defined in the layout.
		Driver curDriver = CurrentInfos.getInstance().getDriver();
		if (curDriver != null) {
			// set driver name
			if (StringUtils.isNotEmpty(curDriver.getName())) {
				String setMsg = String.format(mContext.getString(R.string.done_delivery_popup_msg), curDriver.getName());
				mTvDoneDeliveryMsg.setText(setMsg);
			}
			// set complete count
			if (curDriver.getTodayCompleteCnt() > 0) {
				String cntMsg = String.format(mContext.getString(R.string.today_complete_count), 
						String.valueOf(curDriver.getTodayCompleteCnt()));
				mTvCompleteCnt.setText(cntMsg);
			} else {
				mTvCompleteCnt.setVisibility(View.GONE);
			}
			// set image
			mNetworkImageView.setImageResource(R.drawable.delivery_driver_empty);
			if (StringUtils.isNotEmpty(curDriver.getPic())) {
				String imageUrl = curDriver.getPic();
				if (mImageLoader != null && mNetworkImageView != null)
					mNetworkImageView.setImageUrl(imageUrl, mImageLoader);
			}
		}
	}

	public void initLayout() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; setContentView below attaches it to the dialog.
		mView = inflater.inflate(R.layout.done_delivery_dialog_layout, null);
		mTvDoneDeliveryMsg = (TextView) mView.findViewById(R.id.tvDoneDeliveryMsg);
		mTvCompleteCnt = (TextView) mView.findViewById(R.id.tvCompleteCnt);
		mLayoutClose = (LinearLayout) mView.findViewById(R.id.layoutClose);
		mLayoutClose.setOnClickListener(this);
		mNetworkImageView = (NetworkImageView) mView.findViewById(R.id.ivProfilePic);
		mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
		setContentView(mView);
		// Hides the base dialog's own buttons, leaving the close layout in this view for
		// dismissing.
		setButtonsVisible(View.GONE);
	}
	
	public void showDoneDeliveryDialog(int width, int height) {
		// The cast requires the picture's parent in the layout to be a LinearLayout; the width and
		// height are applied in pixels as passed.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mNetworkImageView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mNetworkImageView.requestLayout();
		super.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layoutClose:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
