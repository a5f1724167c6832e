package com.zenrorix.usavolt_driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.CardInfoRequest;
import com.zenrorix.qq_common.model.Notice;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.widget.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Lists the driver's notices by title; a tapped row opens the notice in a NoticeDialog.
 */
public class NotisActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

	private final String LOG_TAG = NotisActivity.class.getSimpleName();

	private ListView mListView;
	private List<Notice> mNoticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListView(this);
		setContentView(mListView);
		mListView.setOnItemClickListener(this);
		requestNotices();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Notice notice = mNoticeList.get(position);
		new NoticeDialog(this).showNotice(notice.getTitle(), notice.getMsg(), null);
	}

	/**
	 * Same request and parsing as MainMenuActivity.requestNotices.
	 */
	private void requestNotices() {
		try {
			String url = Common.Api.GET_NOTICE_DRIVER;

			CardInfoRequest req = new CardInfoRequest();

			JSONObject json = new JSONObject(req.toJsonString());

			CustomJsonObjectRequest request = new CustomJsonObjectRequest(
					url,
					json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtils.i(LOG_TAG, "Response: " + response.toString());
							boolean success = response.optBoolean("success");
							if (!success)
								return;

							String strNotiList = response.optString("notices");
							if (StringUtils.isNotEmpty(strNotiList) && !strNotiList.toLowerCase().equals("null")) {
								mNoticeList = JacksonUtils.toObject(strNotiList, new TypeReference<List<Notice>>() {
								});
								if (mNoticeList == null)
									return;

								List<String> titles = new ArrayList<String>();
								for (Notice notice : mNoticeList) {
									// ArrayAdapter cannot show a null item, so a missing title shows as an
									// empty row.
									titles.add(StringUtils.defaultString(notice.getTitle()));
								}
								mListView.setAdapter(new ArrayAdapter<String>(NotisActivity.this,
										android.R.layout.simple_list_item_1, titles));
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});
			GlobalData.getInstance().addToRequestQueue(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getHeaderStringResourceId() {
		return R.string.titleNotisActivity;
	}

	@Override
	protected void onClickBottomButton() {
	}
}
