/*
 * Lets the user build up to three comma-joined lists of dong names for either the departure or the
 * destination side, and stores them as order filter settings. onResume loads the DongData list
 * from the cached OrderLocalInfo when it was checked today, or else from a Volley request. An
 * AsyncTask then groups that list into UiCityData rows for a left city list and a right dong list.
 * mSelectedDongIndex (1 to 3) picks which of each DongData's three check flags the adapters read
 * and write, and which label, full string and counter are edited. Apply and back press pass the
 * switches, select-all flags and full strings to CurrentInfos through doSave.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.CityData;
import com.zenrorix.qq_common.model.DongData;
import com.zenrorix.qq_common.model.OrderLocalInfo;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.activity.BaseTabActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.utils.LocalInfoDBProvider;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.widget.TextSwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Per-slot state is kept in parallel triples of fields (counts, full strings, select-all flags,
 * switches, labels, delete buttons), each chosen by mSelectedDongIndex. Index values other than 2
 * or 3 fall through to the first triple in most switches.
 */
public class OrderLocalSettingFragment extends BaseTabFragment implements View.OnClickListener, TextWatcher {
    private static final String TAG = "OrderLocalSettingFragment";

    /**
     * Results of checkState for one city row, mapped in CityListAdapter.getView to the nor, opt
     * and chked checkbox images: no dong flagged, some flagged, or every dong flagged for the
     * current slot.
     */
    private static final int CHECKBOX_EMPTY = 0;
    private static final int CHECKBOX_OPT = 1;
    private static final int CHECKBOX_FULL = 2;

    private boolean mIsDepart;//true: departure, false: destination

    private View mView;
    private ListView mCityListView;
    private ListView mDongListView;
    private CityListAdapter mLeftAdapter;
    private DongListAdapter mRightAdapter;
    private ImageButton mSelectAllCheckButton;

    /**
     * Source DongData list for this side. It stays null until taken from CurrentInfos in onResume
     * or built from a server response, and doSave returns false while it or its list is null.
     */
    private OrderLocalInfo mLocalInfos;

    /**
     * Count of DongData whose first, second or third flag is set. generalUiData recomputes them
     * from the flags, and the click handlers adjust them one step at a time. updateCheckedCount
     * compares them with mAllCount to decide the select-all state.
     */
    private int mCheckCount1;
    private int mCheckCount2;
    private int mCheckCount3;

    /**
     * Full comma-joined name list for each slot. The TextViews only show the getUiText shortened
     * form, so these strings, not the labels, are what doSave stores and isChangedData compares.
     */
    private String mFullDongText1;
    private String mFullDongText2;
    private String mFullDongText3;

    /**
     * Select-all state per slot. It is seeded from CurrentInfos in onCreateView, flipped by the
     * select-all button, recomputed for the current slot by updateCheckedCount, and saved as is by
     * doSave.
     */
    private boolean mIsSelectedAllFirst;
    private boolean mIsSelectedAllSecond;
    private boolean mIsSelectedAllThird;

    /**
     * Number of DongData seen by the last generalUiData call; a slot counts as fully selected when
     * its check count equals this value.
     */
    private int mAllCount;

    private View mViewMarginCenter;

    private TextSwitchView mCheckBox1;
    private TextSwitchView mCheckBox2;
    private TextSwitchView mCheckBox3;

    /**
     * Set in onCreateView, so the first onResume after each new view reloads the list even when
     * mLocalInfos is already filled; onResume clears it again.
     */
    private boolean isCreated;

    private boolean mIsAlive;

    private Button mBtnApply;
    private Button mBtnDelete1;
    private Button mBtnDelete2;
    private Button mBtnDelete3;

    private View mLayoutDong1;
    private View mLayoutDong2;
    private View mLayoutDong3;

    private TextView mTxtDong1;
    private TextView mTxtDong2;
    private TextView mTxtDong3;

    /**
     * The pattern holds only month and day digits, so the cache check in onResume compares those
     * four characters with the saved value.
     */
    private SimpleDateFormat mDateFormat;

    private int mSelectedDongIndex;//0:without seleted, 1,2,3:seleted dong

    /**
     * While true, onClick ignores every click. It is cleared by loadFromDB for an index below 1
     * and by both generator tasks when they finish.
     */
    private boolean mTouchBlock;

    /**
     * The side flag goes into the fragment arguments so that it is still there when the system
     * recreates the fragment; onCreate reads it back.
     */
    public static OrderLocalSettingFragment getInstance(boolean isDepart) {
        OrderLocalSettingFragment fragment = new OrderLocalSettingFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_depart", isDepart);
        fragment.setArguments(args);

        return fragment;

    }

    public OrderLocalSettingFragment() {
        mDateFormat = new SimpleDateFormat("MMdd");
        // Slot 1 starts out selected, so the first load and the first clicks act on the first flag
        // of each DongData.
        mSelectedDongIndex = 1;
        mTouchBlock = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the flag comes only from the nested "saved_bundle". If that bundle is
        // missing, mIsDepart keeps its default false and the arguments are not consulted.
        if (savedInstanceState != null) {
            Bundle b = savedInstanceState.getBundle("saved_bundle");
            if (b != null) {
                mIsDepart = b.getBoolean("is_depart");
            }
        } else {
            if (getArguments() != null) {
                mIsDepart = getArguments().getBoolean("is_depart");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_area_range_setting, null);

        mIsAlive = true;

        isCreated = true;

        mFullDongText1 = "";
        mFullDongText2 = "";
        mFullDongText3 = "";

        // These stored flags only cover the time until the list is loaded. After that,
        // updateCheckedCount recomputes the flag of the current slot from the counts, while the
        // other two slots keep their stored values until they are selected.
        mIsSelectedAllFirst = getCurrentInfos().isAllCheckedLocalFristFilter(mIsDepart);
        mIsSelectedAllSecond = getCurrentInfos().isAllCheckedLocalSecondFilter(mIsDepart);
        mIsSelectedAllThird = getCurrentInfos().isAllCheckedLocalThirdFilter(mIsDepart);

        mSelectAllCheckButton = (ImageButton) mView.findViewById(R.id.btn_select_all);
        mView.findViewById(R.id.layout_all_checkbox);
        // The select-all action applies to whichever slot is selected at the moment of the click,
        // not at the moment the listener was set.
        mSelectAllCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderLocalSettingFragment.this.setAllCheckedClick(mSelectedDongIndex);
            }
        });


        mViewMarginCenter = mView.findViewById(R.id.margin_center);

        mBtnApply = (Button) mView.findViewById(R.id.btn_apply);
        mBtnApply.setOnClickListener(this);

        mLayoutDong1 = mView.findViewById(R.id.layout_dong1);
        mLayoutDong2 = mView.findViewById(R.id.layout_dong2);
        mLayoutDong3 = mView.findViewById(R.id.layout_dong3);

        mLayoutDong1.setOnClickListener(this);
        mLayoutDong2.setOnClickListener(this);
        mLayoutDong3.setOnClickListener(this);

        mBtnDelete1 = (Button) mView.findViewById(R.id.btn_delete1);
        mBtnDelete2 = (Button) mView.findViewById(R.id.btn_delete2);
        mBtnDelete3 = (Button) mView.findViewById(R.id.btn_delete3);

        mBtnDelete1.setOnClickListener(this);
        mBtnDelete2.setOnClickListener(this);
        mBtnDelete3.setOnClickListener(this);

        // The delete buttons start disabled. afterTextChanged enables each one once its label gets
        // text, which happens when the generator task writes the saved strings into the labels.
        mBtnDelete1.setEnabled(false);
        mBtnDelete2.setEnabled(false);
        mBtnDelete3.setEnabled(false);

        mCheckBox1 = (TextSwitchView) mView.findViewById(R.id.swtich1);
        mCheckBox2 = (TextSwitchView) mView.findViewById(R.id.swtich2);
        mCheckBox3 = (TextSwitchView) mView.findViewById(R.id.swtich3);

        mTxtDong1 = (TextView) mView.findViewById(R.id.txt_dong1);
        mTxtDong2 = (TextView) mView.findViewById(R.id.txt_dong2);
        mTxtDong3 = (TextView) mView.findViewById(R.id.txt_dong3);

        // The watcher is attached before any label is filled, so the later setText calls in
        // AddressListDataGeneratorAsync also run afterTextChanged and sync the delete buttons and
        // switches.
        mTxtDong1.addTextChangedListener(this);
        mTxtDong2.addTextChangedListener(this);
        mTxtDong3.addTextChangedListener(this);

        // Each switch starts from the stored per-side setting. Toggling it only changes the view,
        // and nothing is stored until doSave runs.
        boolean isUsedFilter1 = getCurrentInfos().isUsedFirstFilterAddress(mIsDepart);
        boolean isUsedFilter2 = getCurrentInfos().isUsedSecondFilterAddress(mIsDepart);
        boolean isUsedFilter3 = getCurrentInfos().isUsedThirdFilterAddress(mIsDepart);

        mCheckBox1.setChecked(isUsedFilter1);
        mCheckBox2.setChecked(isUsedFilter2);
        mCheckBox3.setChecked(isUsedFilter3);

        mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        mCheckBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        mCityListView = (ListView) mView.findViewById(R.id.list_view_left);
        mDongListView = (ListView) mView.findViewById(R.id.list_view_right);

        // The left adapter holds the whole grouped UiCityData list, and the right adapter holds
        // one UiCityData whose dongList it shows; both read mSelectedDongIndex when drawing.
        mLeftAdapter = new CityListAdapter(getContext());
        mRightAdapter = new DongListAdapter(getContext());
        mCityListView.setAdapter(mLeftAdapter);
        mDongListView.setAdapter(mRightAdapter);

        return mView;
    }

    /**
     * Scales row and button sizes with the top activity's convertScaled helpers and returns
     * without changes when there is no top activity. onStart calls it before onResume, and
     * initLayoutSize in onResume then gives the three dong rows new params with height 78 and no
     * top margin, so those later values are the ones left in place.
     */
    private void resizeLayout() {
        BaseActivity activity = ActivityHolder.getTopActivity();
        if (activity == null) {
            return;
        }
        LinearLayout.LayoutParams params1;
        LinearLayout.LayoutParams params2;
        LinearLayout.LayoutParams params3;

        params1 = (LinearLayout.LayoutParams) mLayoutDong1.getLayoutParams();
        params1.height = activity.convertScaledHeight(80);
        params1.topMargin = activity.convertScaledHeight(5);
        mLayoutDong1.requestLayout();

        params2 = (LinearLayout.LayoutParams) mLayoutDong2.getLayoutParams();
        params2.height = activity.convertScaledHeight(80);
        params2.topMargin = activity.convertScaledHeight(5);
        mLayoutDong2.requestLayout();

        params3 = (LinearLayout.LayoutParams) mLayoutDong3.getLayoutParams();
        params3.height = activity.convertScaledHeight(80);
        params3.topMargin = activity.convertScaledHeight(5);
        mLayoutDong3.requestLayout();

        // The apply button gets a fixed scaled height, and its weight is set to zero so that the
        // height, not the weight, decides its size.
        params1 = (LinearLayout.LayoutParams) mBtnApply.getLayoutParams();
        params1.height = activity.convertScaledHeight(90);
        params1.weight = 0f;
        mBtnApply.requestLayout();

        // The select-all button is made square by taking both width and height from
        // convertScaledWidth(55).
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mSelectAllCheckButton.getLayoutParams();
        params4.width = activity.convertScaledWidth(55);
        params4.height = activity.convertScaledWidth(55);

        mSelectAllCheckButton.requestLayout();

    }

    /**
     * Recomputes the select-all flag of the current slot only and sets the button image to match.
     * Example: with mAllCount 120 and mCheckCount2 120 while slot 2 is selected,
     * mIsSelectedAllSecond becomes true and the button shows the checked image; with 119 it
     * becomes false.
     */
    private void updateCheckedCount() {
        boolean chekedAll = false;
        switch (mSelectedDongIndex) {
            case 2:
                chekedAll = (mAllCount == mCheckCount2);
                mIsSelectedAllSecond = chekedAll;
                break;
            case 3:
                chekedAll = (mAllCount == mCheckCount3);
                mIsSelectedAllThird = chekedAll;
                break;
            default:
                chekedAll = (mAllCount == mCheckCount1);
                mIsSelectedAllFirst = chekedAll;
                break;
        }

        mSelectAllCheckButton.setBackgroundResource((chekedAll) ? R.drawable.local_checkbox_chked : R.drawable.local_checkbox_nor);
    }

    /**
     * Flips select-all for the given slot, sets its count to mAllCount or 0, and sets that flag on
     * every DongData to match. The slot's full string is then replaced rather than merged: with
     * cities holding A, B and C, selecting all gives "A,B,C" in list order, and clearing gives an
     * empty string. It returns before any flag changes when no list is loaded.
     */
    private void setAllCheckedClick(int checkedIndex) {
        List<UiCityData> datas = mLeftAdapter.getDatas();

        if (datas == null || datas.size() < 1) {
            return;
        }

        boolean isSelectedAll = false;
        switch (checkedIndex) {
            case 2:
                mIsSelectedAllSecond = !mIsSelectedAllSecond;
                isSelectedAll = mIsSelectedAllSecond;
                mCheckCount2 = (mIsSelectedAllSecond) ? mAllCount : 0;
                break;
            case 3:
                mIsSelectedAllThird = !mIsSelectedAllThird;
                isSelectedAll = mIsSelectedAllThird;
                mCheckCount3 = (mIsSelectedAllThird) ? mAllCount : 0;
                break;
            default:
                mIsSelectedAllFirst = !mIsSelectedAllFirst;
                isSelectedAll = mIsSelectedAllFirst;
                mCheckCount1 = (mIsSelectedAllFirst) ? mAllCount : 0;
                break;
        }

        mSelectAllCheckButton.setBackgroundResource((isSelectedAll) ? R.drawable.local_checkbox_chked : R.drawable.local_checkbox_nor);

        for (UiCityData data : datas) {
            for (DongData dong : data.dongList) {
                switch (checkedIndex) {
                    case 2:
                        dong.setSecondChecked(isSelectedAll);
                        break;
                    case 3:
                        dong.setThirdChecked(isSelectedAll);
                        break;
                    default:
                        dong.setFristChecked(isSelectedAll);
                        break;
                }
            }
        }

        // Passing the same list back to setDatas makes the left list redraw every city icon and
        // keeps the center margin visibility in step.
        mLeftAdapter.setDatas(datas);
        mRightAdapter.notifyDataSetChanged();

        if (isSelectedAll) {
            StringBuilder strBuilder = new StringBuilder();
            for (UiCityData data : datas) {
                for (int i = 0; i < data.dongList.size(); i++) {
                    DongData dong = data.dongList.get(i);
                    if (dong != null) {
                        if (strBuilder.length() > 0) {
                            strBuilder.append(",");
                        }
                        strBuilder.append(dong.getDongName());
                    }
                }
            }
            setFocusTextValue(strBuilder.toString());
            getFocusTextView().setText(getUiText(getFocusTextValue()));
        } else {
            setFocusTextValue("");
            getFocusTextView().setText("");
        }
    }


    /**
     * Highlights the row of the selected slot and gives the other two a white background.
     */
    public void updateSeletedLayout() {
        mLayoutDong1.setBackgroundColor(ContextCompat.getColor(getContext(), (mSelectedDongIndex == 1) ? R.color.distance_price_check_color : R.color.white));
        mLayoutDong2.setBackgroundColor(ContextCompat.getColor(getContext(), (mSelectedDongIndex == 2) ? R.color.distance_price_check_color : R.color.white));
        mLayoutDong3.setBackgroundColor(ContextCompat.getColor(getContext(), (mSelectedDongIndex == 3) ? R.color.distance_price_check_color : R.color.white));
    }

    @Override
    public void onStart() {
        super.onStart();

        resizeLayout();

        updateSeletedLayout();
    }


    @Override
    public void onResume() {
        super.onResume();

        initLayoutSize();

        // The list is loaded on the first resume after the view is created, or whenever no info is
        // held yet; later resumes keep what is shown. The work is posted 100 ms later on the main
        // thread's Handler, after the progress dialog has been requested.
        if (isCreated || mLocalInfos == null) {
            isCreated = false;

            if (ActivityHolder.getTopActivity() != null)
                ActivityHolder.getTopActivity().showProgressDialog(0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String savedDate = getCurrentInfos().getCheckLocalInfoDate(mIsDepart);
                    String todayDate = mDateFormat.format(new Date());

                    mLocalInfos = CurrentInfos.getInstance().getOrderLocalInfo(mIsDepart);

                    // The cached info is used only when the saved check date equals today's month
                    // and day and CurrentInfos still has info for this side. Otherwise the server
                    // is asked, and that request falls back to the cached info when it fails or
                    // returns nothing newer.
                    if (StringUtils.isNotEmpty(savedDate) && savedDate.equals(todayDate) && mLocalInfos != null) {
                        new AddressListDataGeneratorAsync(false, 0).execute(mLocalInfos.getDongList());
                    } else {
                        OrderLocalSettingFragment.this.requestGetDongList();
                    }
                }
            }, 100);
        }
    }

    /**
     * Sets fixed scaled heights for the setting block, its title and the rows. One params object
     * with height 78 is shared by the three dong rows and the select-all row.
     */
    private void initLayoutSize() {
        BaseActivity activity = ActivityHolder.getTopActivity();
        if (activity == null) {
            return;
        }

        mView.findViewById(R.id.layout_dong_setting).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.convertScaledHeight(291)));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.convertScaledHeight(78));

        mLayoutDong1.setLayoutParams(params);
        mLayoutDong2.setLayoutParams(params);
        mLayoutDong3.setLayoutParams(params);

        mView.findViewById(R.id.layout_dong_setting_title).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.convertScaledHeight(64)));

        mView.findViewById(R.id.layout_select_all).setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        if (mTouchBlock) {
            return;
        }

        switch (view.getId()) {
            // Switching to another slot redraws both lists so that they show the other flag, then
            // recomputes the select-all button for it. Clicking the slot that is already selected
            // does nothing.
            case R.id.layout_dong1:
                if (mSelectedDongIndex != 1) {
                    mSelectedDongIndex = 1;
                    this.updateSeletedLayout();

                    mLeftAdapter.notifyDataSetInvalidated();
                    mRightAdapter.notifyDataSetInvalidated();
                    this.updateCheckedCount();

                }
                break;
            case R.id.layout_dong2:
                if (mSelectedDongIndex != 2) {
                    mSelectedDongIndex = 2;
                    this.updateSeletedLayout();

                    mLeftAdapter.notifyDataSetInvalidated();
                    mRightAdapter.notifyDataSetInvalidated();
                    this.updateCheckedCount();

                }
                break;
            case R.id.layout_dong3:
                if (mSelectedDongIndex != 3) {
                    mSelectedDongIndex = 3;
                    this.updateSeletedLayout();

                    mLeftAdapter.notifyDataSetInvalidated();
                    mRightAdapter.notifyDataSetInvalidated();
                    this.updateCheckedCount();

                }
                break;
            // The broadcast with action "com.qq.driver.settings_changed" is sent only when doSave
            // returns true. The result dialog is shown only when a top activity exists.
            case R.id.btn_apply:
                BaseActivity activity = ActivityHolder.getTopActivity();
                if (doSave()) {
                    Intent intent = new Intent("com.qq.driver.settings_changed");
                    getContext().sendBroadcast(intent);

                    if (activity != null) {
                        activity.showOkDialog(R.string.noti, R.string.save_success, null);
                    }
                } else {
                    if (activity != null) {
                        activity.showOkDialog(R.string.noti, R.string.save_failed, null);
                    }
                }

                break;

            // Clears slot 1: the label, the first flag on every DongData, the full string and the
            // count. The lists are redrawn only when slot 1 is the one shown, because otherwise
            // they display a different flag. Emptying the label also runs afterTextChanged, which
            // disables this button and turns switch 1 off.
            case R.id.btn_delete1:
                mTxtDong1.setText("");
                List<UiCityData> datas = mLeftAdapter.getDatas();
                for (UiCityData data : datas) {
                    for (DongData dong : data.dongList) {
                        dong.setFristChecked(false);
                    }
                }

                if (mSelectedDongIndex == 1) {
                    mLeftAdapter.setDatas(datas);
                    mRightAdapter.notifyDataSetChanged();
                }

                mFullDongText1 = "";
                mCheckCount1 = 0;
                updateCheckedCount();
                break;
            case R.id.btn_delete2:
                mTxtDong2.setText("");

                datas = mLeftAdapter.getDatas();
                for (UiCityData data : datas) {
                    for (DongData dong : data.dongList) {
                        dong.setSecondChecked(false);
                    }
                }

                if (mSelectedDongIndex == 2) {
                    mLeftAdapter.setDatas(datas);
                    mRightAdapter.notifyDataSetChanged();
                }

                mFullDongText2 = "";
                mCheckCount2 = 0;
                updateCheckedCount();
                break;
            case R.id.btn_delete3:
                mTxtDong3.setText("");
                datas = mLeftAdapter.getDatas();
                for (UiCityData data : datas) {
                    for (DongData dong : data.dongList) {
                        dong.setThirdChecked(false);
                    }
                }

                if (mSelectedDongIndex == 3) {
                    mLeftAdapter.setDatas(datas);
                    mRightAdapter.notifyDataSetChanged();
                }

                mFullDongText3 = "";
                mCheckCount3 = 0;
                updateCheckedCount();
                break;
            // A click on the label of a slot that is not selected selects that slot through its
            // row's click handler. On the selected slot, a non-empty full string is shown in a
            // dialog, since the label may be shortened.
            case R.id.txt_dong1:
                if (mSelectedDongIndex != 1) {
                    mLayoutDong1.performClick();
                } else {
                    if (StringUtils.isNotEmpty(mFullDongText1)) {
                        showOkDialog(mFullDongText1, true);
                    }
                }

                break;
            case R.id.txt_dong2:
                if (mSelectedDongIndex != 2) {
                    mLayoutDong2.performClick();
                } else {
                    if (StringUtils.isNotEmpty(mFullDongText2)) {
                        showOkDialog(mFullDongText2, true);
                    }
                }
                break;

            case R.id.txt_dong3:
                if (mSelectedDongIndex != 3) {
                    mLayoutDong3.performClick();
                } else {
                    if (StringUtils.isNotEmpty(mFullDongText3)) {
                        showOkDialog(mFullDongText3, true);
                    }
                }
                break;

        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Compared by identity with each label's current Editable, as the existing note explains;
        // a length above zero means the slot has names.
        boolean isEnabled = (editable.length() > 0);
        // Each TextView's Editable is told apart by identity, as two slots may hold equal text.
        // Emptying a slot's text disables its delete button and turns its switch off, so a slot
        // with no names is never left switched on.
        if (editable == mTxtDong1.getText()) {
            if (mBtnDelete1.isEnabled() != isEnabled) {
                mBtnDelete1.setEnabled(isEnabled);
            }

            if (!isEnabled && mCheckBox1.isChecked()) {
                mCheckBox1.setChecked(isEnabled);
            }
        } else if (editable == mTxtDong2.getText()) {
            if (mBtnDelete2.isEnabled() != isEnabled) {
                mBtnDelete2.setEnabled(isEnabled);
            }

            if (!isEnabled && mCheckBox2.isChecked()) {
                mCheckBox2.setChecked(isEnabled);
            }
        } else if (editable == mTxtDong3.getText()) {
            if (mBtnDelete3.isEnabled() != isEnabled) {
                mBtnDelete3.setEnabled(isEnabled);
            }

            if (!isEnabled && mCheckBox3.isChecked()) {
                mCheckBox3.setChecked(isEnabled);
            }
        }
    }

    /**
     * Maps mSelectedDongIndex to its label; 0 and any value other than 2 or 3 give the first
     * label. setFocusTextValue and getFocusTextValue use the same mapping for the full strings.
     */
    private TextView getFocusTextView() {
        switch (mSelectedDongIndex) {
            case 2:
                return mTxtDong2;
            case 3:
                return mTxtDong3;
            default:
                return mTxtDong1;
        }
    }

    private void setFocusTextValue(String value) {
        switch (mSelectedDongIndex) {
            case 2:
                mFullDongText2 = value;
                break;
            case 3:
                mFullDongText3 = value;
                break;
            default:
                mFullDongText1 = value;
                break;
        }
    }

    private String getFocusTextValue() {
        switch (mSelectedDongIndex) {
            case 2:
                return mFullDongText2;
            case 3:
                return mFullDongText3;
            default:
                return mFullDongText1;
        }
    }

    /**
     * Merges the names of one city's dongs into the current slot's full string and skips any name
     * it already holds. Example: "A,B" plus a city with B and C gives "A,B,C". When the string is
     * empty, split returns one empty element, so every name is added and no leading comma is
     * written because the builder starts empty.
     */
    private void addDongList(UiCityData data) {
        if (data == null) {
            return;
        }

        if (getFocusTextView() == null) {
            return;
        }

        String orgText = getFocusTextValue();
        if (orgText == null) {
            orgText = "";
        }

        String[] focusTexts = orgText.split(",");
        List<String> dongList = null;
        if (focusTexts != null && focusTexts.length > 0) {
            dongList = new ArrayList<>(Arrays.asList(focusTexts));
        }

        StringBuilder strBuilder = new StringBuilder(orgText);

        for (int i = 0; i < data.dongList.size(); i++) {
            DongData dong = data.dongList.get(i);
            if (dong != null) {
                if (dongList == null || dongList.size() < 1 || !dongList.contains(dong.getDongName())) {
                    if (strBuilder.length() > 0) {
                        strBuilder.append(",");
                    }

                    strBuilder.append(dong.getDongName());
                }
            }
        }

        setFocusTextValue(strBuilder.toString());

        // When the label already shows more than 15 characters it is left unchanged, and only the
        // full string grows. Example: a label of 17 characters stays as it is even after new names
        // are added.
        String uiString = getFocusTextView().getText().toString();
        if (StringUtils.isNotEmpty(uiString) && uiString.length() > 15) {
            return;
        }
        getFocusTextView().setText(getUiText(getFocusTextValue()));

    }

    /**
     * Removes the names of one city's dongs from the current slot's full string. Each name blanks
     * its first exact match and lowers arrCount. When nothing is left, the slot is cleared;
     * otherwise the non-blank parts are joined again. Example: "A,B,C" minus a city holding B
     * gives "A,C", and minus a city holding A, B and C gives an empty string.
     */
    private void removeDongList(UiCityData data) {
        if (data == null) {
            return;
        }

        if (getFocusTextView() == null) {
            return;
        }

        String orgText = getFocusTextValue();

        LogUtils.i(TAG, "removeDongList : " + orgText);

        if (StringUtils.isEmpty(orgText)) {
            return;
        }

        String[] focusTexts = orgText.split(",");
        if (focusTexts == null) {
            return;
        }

        int arrCount = focusTexts.length;

        LogUtils.i(TAG, "removeDongList arrCount : " + arrCount);

        for (int i = 0; i < data.dongList.size(); i++) {
            DongData dong = data.dongList.get(i);
            if (dong != null) {
                LogUtils.i(TAG, "removeDongList dongName : " + dong.getDongName());

                for (int j = 0; j < focusTexts.length; j++) {
                    if (focusTexts[j].equals(dong.getDongName())) {
                        focusTexts[j] = "";
                        arrCount--;
                        break;
                    }
                }
            }
        }

        LogUtils.i(TAG, "removeDongList arrCount2 : " + arrCount);

        if (arrCount < 1) {
            setFocusTextValue("");
            getFocusTextView().setText("");
        } else {
            StringBuilder strBuilder = new StringBuilder();
            int nameLength = 0;
            for (int i = 0; i < focusTexts.length; i++) {
                if (StringUtils.isNotEmpty(focusTexts[i])) {
                    // nameLength only records whether a name has been written yet, so that commas
                    // go between names and never before the first one.
                    if (nameLength > 0) {
                        strBuilder.append(",");
                    }

                    strBuilder.append(focusTexts[i]);
                    if (nameLength == 0) {
                        nameLength += focusTexts[i].length();
                    }
                }
            }

            setFocusTextValue(strBuilder.toString());
            getFocusTextView().setText(getUiText(getFocusTextValue()));
        }
    }

    /**
     * The name is appended only if the slot text does not already hold it as one of its names.
     */
    private void addDongString(String guName, String dongName) {
        // An empty name or a missing label leaves the slot as it is. Example: "A" plus "B" gives
        // "A,B", and an empty slot plus "B" gives "B".
        if (StringUtils.isEmpty(dongName)) {
            return;
        }

        if (getFocusTextView() == null) {
            return;
        }

        String orgText = getFocusTextValue();

        if (orgText == null) {
            orgText = "";
        }

        if (!Arrays.asList(orgText.split(",")).contains(dongName)) {

            String filterText = orgText;
            if (StringUtils.isNotEmpty(filterText)) {
                filterText = filterText + ",";
            }

            filterText = filterText + dongName;

            setFocusTextValue(filterText);
            getFocusTextView().setText(getUiText(getFocusTextValue()));
        }
    }

    /**
     * Removes only the first exact match of dongName and rebuilds the string from the other parts.
     * Example: "A,B,C" minus "B" gives "A,C". If the name is absent or the string is empty,
     * neither the full string nor the label changes.
     */
    private void removeDongString(String guName, String dongName) {
        if (StringUtils.isEmpty(dongName)) {
            return;
        }

        if (getFocusTextView() == null) {
            return;
        }

        String filterText = getFocusTextValue();
        if (StringUtils.isNotEmpty(filterText)) {
            String[] focusTexts = filterText.split(",");
            int findedIndex = -1;
            if (focusTexts != null) {
                for (int i = 0; i < focusTexts.length; i++) {
                    if (focusTexts[i].equals(dongName)) {
                        focusTexts[i] = "";
                        findedIndex = i;
                        break;
                    }
                }
            }

            if (findedIndex >= 0) {
                StringBuilder strBuilder = new StringBuilder();
                int nameLength = 0;
                for (int i = 0; i < focusTexts.length; i++) {
                    if (i == findedIndex) {
                        continue;
                    }
                    if (nameLength > 0) {
                        strBuilder.append(",");
                    }
                    strBuilder.append(focusTexts[i]);
                    if (nameLength == 0) {
                        nameLength += focusTexts[i].length();
                    }
                }

                setFocusTextValue(strBuilder.toString());
                getFocusTextView().setText(getUiText(getFocusTextValue()));
            }
        }
    }

    /**
     * Counts the dongs of one city whose flag for the current slot is set. Example: 4 dongs with 2
     * flagged gives CHECKBOX_OPT, 4 flagged gives CHECKBOX_FULL, and 0 flagged, or a city with no
     * dongs, gives CHECKBOX_EMPTY.
     */
    private int checkState(UiCityData data) {
        if (data == null || data.dongList == null || data.dongList.size() < 1) {
            return CHECKBOX_EMPTY;
        }

        int checkedCount = 0;
        for (DongData dong : data.dongList) {
            switch (mSelectedDongIndex) {
                case 2:
                    if (dong.isSecondChecked()) {
                        checkedCount++;
                    }
                    break;
                case 3:
                    if (dong.isThirdChecked()) {
                        checkedCount++;
                    }
                    break;
                default:
                    if (dong.isFirstChecked()) {
                        checkedCount++;
                    }
                    break;
            }
        }

        if (checkedCount == 0) {
            return CHECKBOX_EMPTY;
        }

        if (checkedCount == data.dongList.size()) {
            return CHECKBOX_FULL;
        }

        return CHECKBOX_OPT;
    }

    @Override
    public void onDestroyView() {
        mIsAlive = false;
        super.onDestroyView();
    }

    /**
     * Row holder for a city. It is stored as the tag of both the row and its checkbox area, so
     * that the shared click listeners can find the position and the UiCityData.
     */
    private class GroupHolder {

        View layoutCheckbox;
        TextView txtView;
        ImageView checkBox;
        UiCityData item;
        int position;
        boolean isChecked;
    }

    /**
     * Row holder for a dong, stored as the tag of the row view and of its CheckBox. item is the
     * whole UiCityData, and position indexes into its dongList.
     */
    private class ChildHolder {

        TextView txtView;
        UiCityData item;
        int position;
        CheckBox checkBox;
    }

    /**
     * mSelection marks the highlighted city row. It starts at 0, matching the first city that the
     * generator tasks show in the right list.
     */
    private class CityListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<UiCityData> mDatas;
        private Context mContext;
        private int mSelection = 0;

        public CityListAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Shows the center margin view only when at least one city exists, then invalidates so
         * that every row is rebuilt.
         */
        public void setDatas(List<UiCityData> datas) {
            mDatas = datas;
            if (mDatas != null && mDatas.size() > 0) {
                if (mViewMarginCenter.getVisibility() != View.VISIBLE) {
                    mViewMarginCenter.setVisibility(View.VISIBLE);
                }
            } else {
                if (mViewMarginCenter.getVisibility() != View.INVISIBLE) {
                    mViewMarginCenter.setVisibility(View.INVISIBLE);
                }
            }
            notifyDataSetInvalidated();
        }

        public List<UiCityData> getDatas() {
            return mDatas;
        }

        @Override
        public int getCount() {
            return (mDatas != null) ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return (mDatas != null) ? mDatas.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setSelection(int position) {
            mSelection = position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GroupHolder holder = null;
            if (view == null) {
                // Views are inflated once per recycled row. The checkbox image gets scaled square
                // params only when the fragment is attached to an activity.
                view = inflater.inflate(R.layout.quick_area_range_row_item, null);
                holder = new GroupHolder();
                holder.txtView = (TextView) view.findViewById(R.id.txt_title);
                holder.checkBox = (ImageView) view.findViewById(R.id.img_check_box);
                if (getActivity() != null) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.convertScaledWidth(50), activity.convertScaledHeight(50));
                    holder.checkBox.setLayoutParams(params);
                }

                holder.layoutCheckbox = view.findViewById(R.id.layout_checkbox);
                view.setTag(holder);
            } else {
                holder = (GroupHolder) view.getTag();
            }

            // The highlighted city gets a background color of its own and every other row a shared
            // one. Setting both cases matters because recycled views keep the color they last had.
            if (mSelection == i) {
                view.setBackgroundColor(0xffffe659);
            } else {
                view.setBackgroundColor(0xfff8f8f8);
            }

            // getView reads mDatas directly, so it relies on getCount having returned a size above
            // zero.
            holder.item = mDatas.get(i);

            holder.txtView.setText(holder.item.cityFullName);

            int checkState = OrderLocalSettingFragment.this.checkState(holder.item);
            int checkImgId = R.drawable.local_checkbox_nor;
            if (checkState == CHECKBOX_OPT) {
                checkImgId = R.drawable.local_checkbox_opt;
            } else if (checkState == CHECKBOX_FULL) {
                checkImgId = R.drawable.local_checkbox_chked;
            }

            holder.checkBox.setBackgroundResource(checkImgId);
            holder.position = i;
            // The same two listener instances serve every row; each learns its row from the holder
            // tag set here on every bind.
            holder.layoutCheckbox.setTag(holder);
            holder.layoutCheckbox.setOnClickListener(mGroupCheckClickListener);
            view.setOnClickListener(mGroupItemClickListener);

            return view;
        }

        /**
         * Selecting a city highlights it and swaps the right list to that city's dongs with a full
         * invalidate, without changing any check flag.
         */
        View.OnClickListener mGroupItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupHolder holder = (GroupHolder) view.getTag();
                if (holder != null) {
                    mLeftAdapter.setSelection(holder.position);
                    mLeftAdapter.notifyDataSetChanged();
                    mRightAdapter.setDatasWithInvalidated(holder.item);
                }
            }
        };

        /**
         * If the city is not fully checked for the current slot, every unchecked dong is checked
         * and the count rises only for those, then the names are merged in. Otherwise every dong
         * is unchecked and the names are removed. Example: 5 dongs with 2 checked adds 3 to the
         * count. The city is then selected and its dongs are shown in the right list.
         */
        View.OnClickListener mGroupCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupHolder holder = (GroupHolder) view.getTag();
                if (holder != null) {
                    UiCityData data = mDatas.get(holder.position);
                    if (checkState(data) != CHECKBOX_FULL) {

                        for (DongData dong : data.dongList) {
                            if (mSelectedDongIndex == 2) {
                                if (!dong.isSecondChecked()) {
                                    mCheckCount2++;
                                }
                                dong.setSecondChecked(true);
                            } else if (mSelectedDongIndex == 3) {
                                if (!dong.isThirdChecked()) {
                                    mCheckCount3++;
                                }
                                dong.setThirdChecked(true);
                            } else {
                                if (!dong.isFirstChecked()) {
                                    mCheckCount1++;
                                }
                                dong.setFristChecked(true);
                            }
                        }


                        addDongList(data);
                    } else {

                        for (DongData dong : data.dongList) {
                            if (mSelectedDongIndex == 2) {
                                if (dong.isSecondChecked()) {
                                    mCheckCount2--;
                                }
                                dong.setSecondChecked(false);
                            } else if (mSelectedDongIndex == 3) {
                                if (dong.isThirdChecked()) {
                                    mCheckCount3--;
                                }
                                dong.setThirdChecked(false);
                            } else {
                                if (dong.isFirstChecked()) {
                                    mCheckCount1--;
                                }

                                dong.setFristChecked(false);
                            }
                        }

                        removeDongList(data);
                    }

                    updateCheckedCount();

                    mLeftAdapter.setSelection(holder.position);
                    mLeftAdapter.notifyDataSetChanged();

                    mRightAdapter.setDatas(holder.item);
                }
            }
        };
    }

    private class DongListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context mContext;
        UiCityData mData;

        public DongListAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * setDatas keeps the existing row views and only rebinds them, while
         * setDatasWithInvalidated makes the list discard them; the second is used when a different
         * city is picked.
         */
        public void setDatas(UiCityData data) {
            mData = data;
            notifyDataSetChanged();
        }

        public void setDatasWithInvalidated(UiCityData data) {
            mData = data;
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            // A null city or a null dongList both count as an empty list, so the right list stays
            // blank before the first load.
            if (mData == null) {
                return 0;
            }

            return (mData.dongList != null) ? mData.dongList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            if (mData == null) {
                return null;
            }

            return (mData.dongList != null) ? mData.dongList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ChildHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.quick_area_range_child_row_item, null);
                holder = new ChildHolder();
                holder.txtView = (TextView) view.findViewById(R.id.txt_title);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                if (getActivity() != null) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.convertScaledWidth(45), activity.convertScaledHeight(45));
                    holder.checkBox.setLayoutParams(params);
                }

                view.setTag(holder);
            } else {
                holder = (ChildHolder) view.getTag();
            }

            // The CheckBox shows the flag of the current slot. With an index outside 1 to 3 every
            // row is drawn unchecked.
            DongData dong = mData.dongList.get(i);
            holder.item = mData;
            holder.position = i;
            holder.txtView.setText(dong.getDongName());
            boolean isChecked = false;
            if (mSelectedDongIndex == 1) {
                isChecked = dong.isFirstChecked();
            } else if (mSelectedDongIndex == 2) {
                isChecked = dong.isSecondChecked();
            } else if (mSelectedDongIndex == 3) {
                isChecked = dong.isThirdChecked();
            }

            holder.checkBox.setChecked(isChecked);
            holder.checkBox.setTag(holder);

            // The whole row is the click target, and the holder tag set on the row lets the
            // listener toggle the CheckBox without it handling clicks itself.
            view.setOnClickListener(mChildCheckClickListener);

            return view;
        }

        View.OnClickListener mChildItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChildHolder holder = (ChildHolder) view.getTag();
                if (holder != null) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            }
        };


        /**
         * Toggles the CheckBox first and then copies its new state into the slot's flag, moving
         * the slot count by one. The name is added to or removed from the slot string, the
         * select-all state is recomputed, and both lists are redrawn so the city icon follows the
         * change.
         */
        View.OnClickListener mChildCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChildHolder holder = (ChildHolder) view.getTag();
                if (holder == null) {
                    return;
                }
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                DongData data = holder.item.dongList.get(holder.position);
                if (mSelectedDongIndex == 1) {
                    data.setFristChecked(holder.checkBox.isChecked());

                    if (!holder.checkBox.isChecked()) {
                        mCheckCount1--;
                    } else {
                        mCheckCount1++;
                    }
                } else if (mSelectedDongIndex == 2) {
                    data.setSecondChecked(holder.checkBox.isChecked());
                    if (!holder.checkBox.isChecked()) {
                        mCheckCount2--;
                    } else {
                        mCheckCount2++;
                    }
                } else if (mSelectedDongIndex == 3) {
                    data.setThirdChecked(holder.checkBox.isChecked());
                    if (!holder.checkBox.isChecked()) {
                        mCheckCount3--;
                    } else {
                        mCheckCount3++;
                    }
                }

                if (holder.checkBox.isChecked()) {
                    addDongString(data.getGuName(), data.getDongName());
                } else {
                    removeDongString(data.getGuName(), data.getDongName());
                }

                updateCheckedCount();
                DongListAdapter.this.notifyDataSetChanged();
                mLeftAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Posts the stored auth key to the dong-list endpoint. A parsed list replaces the local one
     * only when no info is held or the server version is higher than the stored one. In every
     * other outcome (a failed request, no newer version, an empty list or a thrown exception), the
     * list is regrouped from the existing info if any; otherwise the progress dialog is just
     * closed.
     */
    private void requestGetDongList() {
        try {
            if (ActivityHolder.getTopActivity() != null)
                ActivityHolder.getTopActivity().showProgressDialog(R.string.request_local_info, false);

            String url = Common.Api.GET_ADDRESS_DONG_LIST;

            JSONObject json = new JSONObject();
            json.put("auth", PreferenceUtil.instance(getContext()).getAuthKey());

            CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, json,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optBoolean("success")) {

                                // A missing version reads as -1, and savedVersion is also -1 when
                                // no info is held, so the first download always goes through the
                                // replacement path. Example: stored 3 and server 4 replaces the
                                // list, while stored 4 and server 4 reuses it.
                                int newVersion = response.optInt("version", -1);
                                int savedVersion = (mLocalInfos == null) ? -1 : getCurrentInfos().getDongDataVersion(mIsDepart);
                                if (mLocalInfos == null || (savedVersion < newVersion)) {

                                    String groupJson = response.optString("addressGroup");
                                    String dongJson = response.optString("addressDong");

                                    List<DongData> list = null;

                                    if (StringUtils.isEmpty(groupJson) || StringUtils.isEmpty(dongJson)) {
                                        list = null;
                                    } else {
                                        List<CityData> cityList = JacksonUtils.toObject(groupJson, new TypeReference<List<CityData>>() {
                                        });
                                        list = JacksonUtils.toObject(dongJson, new TypeReference<List<DongData>>() {
                                        });
                                    }

                                    // On replacement the new list is stored in CurrentInfos,
                                    // grouped with isUpdate true so that the saved selections are
                                    // marked on it, and today's check date is saved. The return
                                    // skips the fallback regrouping.
                                    if (list != null && list.size() > 0) {
                                        if (mLocalInfos == null) {
                                            mLocalInfos = new OrderLocalInfo();
                                        }

                                        mLocalInfos.setDongList(list);

                                        CurrentInfos.getInstance().setOrderLocalInfo(mLocalInfos, mIsDepart);

                                        new AddressListDataGeneratorAsync(true, newVersion).execute(mLocalInfos.getDongList());
                                        getCurrentInfos().setCheckLocalInfoDate(mDateFormat.format(new Date()), mIsDepart);
                                        return;
                                    }
                                }

                                if (mLocalInfos != null && mSelectedDongIndex > 0) {
                                    new AddressListDataGeneratorAsync(false, 0).execute(mLocalInfos.getDongList());
                                } else {
                                    if (ActivityHolder.getTopActivity() != null)
                                        ActivityHolder.getTopActivity().hideProgressDialog();
                                }

                            } else {
                                if (mLocalInfos != null && mSelectedDongIndex > 0) {
                                    new AddressListDataGeneratorAsync(false, 0).execute(mLocalInfos.getDongList());
                                } else {
                                    if (ActivityHolder.getTopActivity() != null)
                                        ActivityHolder.getTopActivity().hideProgressDialog();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());

                    if (mLocalInfos != null && mSelectedDongIndex > 0) {
                        new AddressListDataGeneratorAsync(false, 0).execute(mLocalInfos.getDongList());
                    } else {
                        if (ActivityHolder.getTopActivity() != null)
                            ActivityHolder.getTopActivity().hideProgressDialog();
                    }
                }
            });

            GlobalData.getInstance().addToRequestQueue(req);

        } catch (Exception e) {
            e.printStackTrace();
            if (mLocalInfos != null && mSelectedDongIndex > 0) {
                new AddressListDataGeneratorAsync(false, 0).execute(mLocalInfos.getDongList());
            } else {
                if (ActivityHolder.getTopActivity() != null)
                    ActivityHolder.getTopActivity().hideProgressDialog();
            }
        }
    }


    /**
     * Returns the flag of the current slot for one dong, and false for an index outside 1 to 3.
     */
    private boolean isChecked(DongData dong) {
        if (mSelectedDongIndex == 1) {
            return dong.isFirstChecked();
        }

        if (mSelectedDongIndex == 2) {
            return dong.isSecondChecked();
        }

        if (mSelectedDongIndex == 3) {
            return dong.isThirdChecked();
        }

        return false;
    }

    /**
     * An index below 1 only lifts the touch block. Otherwise the table for this side is read in
     * the background, and AddressDataGeneratorAsync fills both lists when it finishes.
     */
    private void loadFromDB(int selectedIndex) {

        if (selectedIndex < 1) {
            mTouchBlock = false;
            return;
        }

        if (ActivityHolder.getTopActivity() != null)
            ActivityHolder.getTopActivity().showProgressDialog(0, false);

        new AddressDataGeneratorAsync().execute(getTableName(mIsDepart));
    }

    private LocalInfoDBProvider getDbProvider() {
        return LocalInfoDBProvider.getInstance();
    }

    // Shortens long text to the names that fit in the first 20 characters
    private String getUiText(String src) {
        // Example: "AAAA,BBBB,CCCC,DDDD,EEEE" has 24 characters, so it is cut to its first 20,
        // "AAAA,BBBB,CCCC,DDDD,", and then at the last comma, giving "AAAA,BBBB,CCCC,DDDD". Text
        // of 20 characters or fewer is returned unchanged, and a first 20 characters with no comma
        // are kept whole.
        String dest = src;
        if (StringUtils.isNotEmpty(dest) && dest.length() > 20) {
            dest = dest.substring(0, 20);
            int cutLength = dest.lastIndexOf(",");
            if (cutLength >= 0) {
                dest = dest.substring(0, cutLength);
            }
        }

        return dest;
    }

    /**
     * Resets all four counters and then rebuilds them while grouping the dongs under the key
     * "siName guName", keeping cities in first-seen order. Each city lookup is a linear indexOf
     * over the names seen so far. The UiCityData lists hold the same DongData objects that were
     * passed in, so flag changes made in the lists act on those objects. The generator tasks call
     * this from their background threads.
     */
    public ArrayList<UiCityData> generalUiData(List<DongData> dongDataList) {
        List<String> cityNameList = new ArrayList<>();
        ArrayList<UiCityData> cityDataList = new ArrayList<>();

        mAllCount = 0;
        mCheckCount3 = 0;
        mCheckCount2 = 0;
        mCheckCount1 = 0;


        for (DongData dong : dongDataList) {
            mAllCount++;

            String cityName = dong.getSiName() + " " + dong.getGuName();
            int index = cityNameList.indexOf(cityName);

            if (dong.isFirstChecked()) {
                mCheckCount1++;
            }

            if (dong.isSecondChecked()) {
                mCheckCount2++;
            }

            if (dong.isThirdChecked()) {
                mCheckCount3++;
            }
            UiCityData cityData = null;
            if (index >= 0) {
                cityData = cityDataList.get(index);
                cityData.dongList.add(dong);
            } else {
                cityNameList.add(cityName);
                cityData = new UiCityData();
                cityData.cityFullName = cityName;
                cityData.dongList = new ArrayList<>();
                cityData.dongList.add(dong);
                cityDataList.add(cityData);
            }
        }

        return cityDataList;
    }


    /**
     * Compares the view state with what CurrentInfos holds: switches, then select-all flags, then
     * string lengths, then case-insensitive content when both strings are non-empty. Example:
     * saved "A,B" and current "A,C" have equal lengths but differ, so the result is true. An empty
     * string against a null one counts as unchanged.
     */
    private boolean isChangedData() {
        if (getCurrentInfos().isUsedFirstFilterAddress(mIsDepart) != mCheckBox1.isChecked()) {
            return true;
        }

        if (getCurrentInfos().isUsedSecondFilterAddress(mIsDepart) != mCheckBox2.isChecked()) {
            return true;
        }

        if (getCurrentInfos().isUsedThirdFilterAddress(mIsDepart) != mCheckBox3.isChecked()) {
            return true;
        }

        if (getCurrentInfos().isAllCheckedLocalFristFilter(mIsDepart) != mIsSelectedAllFirst) {
            return true;
        }

        if (getCurrentInfos().isAllCheckedLocalSecondFilter(mIsDepart) != mIsSelectedAllSecond) {
            return true;
        }

        if (getCurrentInfos().isAllCheckedLocalThirdFilter(mIsDepart) != mIsSelectedAllThird) {
            return true;
        }

        String firstSavedInfo = getCurrentInfos().getFirstFilterAddress(mIsDepart);
        if (getCheckedLength(mFullDongText1) != getCheckedLength(firstSavedInfo)) {
            return true;
        }

        String secondSavedInfo = getCurrentInfos().getSecondFilterAddress(mIsDepart);
        if (getCheckedLength(mFullDongText2) != getCheckedLength(secondSavedInfo)) {
            return true;
        }

        String thirdSavedInfo = getCurrentInfos().getThirdFilterAddress(mIsDepart);
        if (getCheckedLength(mFullDongText3) != getCheckedLength(thirdSavedInfo)) {
            return true;
        }

        if (StringUtils.isNotEmpty(mFullDongText1) && StringUtils.isNotEmpty(firstSavedInfo) && !mFullDongText1.equalsIgnoreCase(firstSavedInfo)) {
            return true;
        }

        if (StringUtils.isNotEmpty(mFullDongText2) && StringUtils.isNotEmpty(secondSavedInfo) && !mFullDongText2.equalsIgnoreCase(secondSavedInfo)) {
            return true;
        }

        if (StringUtils.isNotEmpty(mFullDongText3) && StringUtils.isNotEmpty(thirdSavedInfo) && !mFullDongText3.equalsIgnoreCase(thirdSavedInfo)) {
            return true;
        }

        return false;
    }


    private int getCheckedLength(String str) {
        if (StringUtils.isEmpty(str)) {
            return 0;
        }

        return str.length();
    }

    /**
     * Returns true to consume the back press when something changed, and shows a save prompt.
     * Saving and then confirming, or declining to save, both end in the activity's onContinue,
     * while a failed save only shows the failure dialog. It returns false when nothing changed or
     * no activity is attached.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null && isChangedData()) {
            ((BaseActivity) getActivity()).showOkCancelDialog(R.string.noti, R.string.confirm_save_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final BaseTabActivity activity = (BaseTabActivity) getActivity();
                    if (doSave()) {
                        if (activity != null) {
                            activity.showOkDialog(R.string.noti, R.string.save_success, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (activity != null) {
                                        ((BaseTabActivity) getActivity()).onContinue();
                                    }
                                }
                            });
                        }
                    } else {
                        if (activity != null) {
                            activity.showOkDialog(R.string.noti, R.string.save_failed, null);
                        }
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getActivity() != null) {
                        ((BaseTabActivity) getActivity()).onContinue();
                    }
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Stores the info, switches, select-all flags and full strings for this side, then a combined
     * string of the slots that are switched on and non-empty. Example: slot 1 on with "A,B", slot
     * 2 off and slot 3 on with "C" gives "A,B,C". It returns false when no list is loaded or any
     * step throws.
     */
    private boolean doSave() {
        boolean ret = true;

        try {


            if (mLocalInfos == null || mLocalInfos.getDongList() == null) {
                return false;
            }

            getCurrentInfos().setOrderLocalInfo(mLocalInfos, mIsDepart);

            getCurrentInfos().setUsedFirstFilterAddress(mCheckBox1.isChecked(), mIsDepart);
            getCurrentInfos().setUsedSecondFilterAddress(mCheckBox2.isChecked(), mIsDepart);
            getCurrentInfos().setUsedThirdFilterAddress(mCheckBox3.isChecked(), mIsDepart);

            getCurrentInfos().setAllCheckedLocalFristFilter(mIsSelectedAllFirst, mIsDepart);
            getCurrentInfos().setAllCheckedLocalSecondFilter(mIsSelectedAllSecond, mIsDepart);
            getCurrentInfos().setAllCheckedLocalThirdFilter(mIsSelectedAllThird, mIsDepart);

            if (mTxtDong1 != null) {
                getCurrentInfos().setFirstFilterAddress(mFullDongText1, mIsDepart);
            }

            if (mTxtDong2 != null) {
                getCurrentInfos().setSecondFilterAddress(mFullDongText2, mIsDepart);
            }

            if (mTxtDong3 != null) {
                getCurrentInfos().setThirdFilterAddress(mFullDongText3, mIsDepart);
            }

            boolean isPrevChecked = false;
            StringBuilder strBuilder = new StringBuilder();


            if (mCheckBox1.isChecked() && StringUtils.isNotEmpty(mFullDongText1)) {
                isPrevChecked = true;
                strBuilder.append(mFullDongText1);
            }

            if (mCheckBox2.isChecked() && StringUtils.isNotEmpty(mFullDongText2)) {
                if (isPrevChecked) {
                    strBuilder.append(",");
                }

                strBuilder.append(mFullDongText2);
                isPrevChecked = true;
            }

            if (mCheckBox3.isChecked() && StringUtils.isNotEmpty(mFullDongText3)) {
                if (isPrevChecked) {
                    strBuilder.append(",");
                }

                strBuilder.append(mFullDongText3);
            }

            getCurrentInfos().setAllFilterAddress(strBuilder.toString(), mIsDepart);

        } catch (Exception e) {
            e.printStackTrace();

            ret = false;
        }

        return ret;
    }

    /**
     * One row of the left list: the "siName guName" key and the dongs grouped under it.
     */
    class UiCityData {
        String cityFullName;
        List<DongData> dongList;
    }

    /**
     * Writes the list into both tables, the departure one when k is 0 and the destination one when
     * k is 1. An empty table gets one bulk insert; otherwise each row not found by queryData is
     * inserted on its own. Any negative insert result stops the work and yields false.
     */
    class SaveDBAsync extends AsyncTask<List<DongData>, Void, Boolean> {
        int mVersion;

        public SaveDBAsync(int version) {
            mVersion = version;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (ActivityHolder.getTopActivity() != null) {
                ActivityHolder.getTopActivity().hideProgressDialog();
                ActivityHolder.getTopActivity().showProgressDialog(R.string.init_database, false);
            }
        }

        @Override
        protected Boolean doInBackground(List<DongData>... lists) {
            if (lists == null) {
                return false;
            }

            if (lists.length == 0) {
                return false;
            }

            List<DongData> list = lists[0];
            if (list == null) {
                return false;
            }

            boolean ret = true;
            try {
                for (int k = 0; k < 2; k++) {

                    if(getDbProvider().isEmptyTable(getContext(), getTableName(k == 0))) {
                        if (getDbProvider().insertData(getContext(), getTableName(k == 0), list) < 0) {
                            ret = false;
                            break;
                        }
                    }else {
                        for (int i = 0; i < list.size(); i++) {
                            if (getDbProvider().queryData(getContext(), getTableName(k == 0), list.get(i)) == null) {
                                if (getDbProvider().insertData(getContext(), getTableName(k == 0), list.get(i)) < 0) {
                                    ret = false;
                                    break;
                                }
                            }
                        }

                        if (!ret) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
               ret = false;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The version is stored only after a successful write and only when it is above zero.
            // After that, the current side's table is read back through loadFromDB whenever a slot
            // is selected.
            if (aBoolean && mVersion > 0) {
                getCurrentInfos().setDongDataVersion(mVersion, mIsDepart);
            }

            if (mSelectedDongIndex > 0) {
                loadFromDB(mSelectedDongIndex);
            } else {
                if (ActivityHolder.getTopActivity() != null)
                    ActivityHolder.getTopActivity().hideProgressDialog();
            }
        }
    }

    /**
     * Reads every row of the table named by the first parameter and groups it. A missing parameter
     * or a null query result yields null, which only closes the progress dialog.
     */
    class AddressDataGeneratorAsync extends AsyncTask<String, Void, List<UiCityData>> {

        @Override
        protected List<UiCityData> doInBackground(String... params) {
            if (params == null) {
                return  null;
            }

            if (params.length == 0) {
                return null;
            }

            String tableName = params[0];
            List<DongData> list = getDbProvider().queryAll(getContext(), tableName);

            if (list == null) {
                return null;
            }

            return generalUiData(list);
        }

        @Override
        protected void onPostExecute(List<UiCityData> cities) {
            super.onPostExecute(cities);

            mTouchBlock = false;

            if (cities == null) {
                if (ActivityHolder.getTopActivity() != null)
                    ActivityHolder.getTopActivity().hideProgressDialog();

                return;
            }

            // The right list starts on the first city, matching the default highlight of row 0 in
            // the left adapter.
            mLeftAdapter.setDatas(cities);
            if (cities != null && cities.size() > 0) {
                mRightAdapter.setDatas(cities.get(0));
            } else {
                mRightAdapter.setDatas(null);
            }

            updateCheckedCount();

            if (ActivityHolder.getTopActivity() != null)
                ActivityHolder.getTopActivity().hideProgressDialog();
        }
    }

    /**
     * isUpdate marks a freshly downloaded list. Before grouping, each dong whose name exactly
     * equals a name in a saved slot string gets that slot's flag set, so the new list keeps
     * earlier selections, and onPostExecute then stores updateVersion.
     */
    class AddressListDataGeneratorAsync extends AsyncTask<List<DongData>, Void, List<UiCityData>> {
        private boolean isUpdate;
        private int updateVersion;

        public AddressListDataGeneratorAsync(boolean isUpdate, int newVersion) {
            this.isUpdate = isUpdate;
            updateVersion = newVersion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<UiCityData> doInBackground(List<DongData>... params) {

            if (params == null) {
                return  null;
            }

            if (params.length == 0) {
                return null;
            }

            List<DongData> list = params[0];
            if (list == null) {
                return null;
            }

            if(isUpdate) {
                String fristText = getCurrentInfos().getFirstFilterAddress(mIsDepart);
                String secondText = getCurrentInfos().getSecondFilterAddress(mIsDepart);
                String thirdText = getCurrentInfos().getThirdFilterAddress(mIsDepart);

                String[] frists = (StringUtils.isNotEmpty(fristText)) ? fristText.split(",") : null;
                String[] seconds = (StringUtils.isNotEmpty(secondText)) ? secondText.split(",") : null;
                String[] thirds = (StringUtils.isNotEmpty(thirdText)) ? thirdText.split(",") : null;

                for (DongData dong : list) {
                    if (frists != null && frists.length > 0) {
                        for (int i = 0; i < frists.length; i++) {
                            if (dong.getDongName().equals(frists[i])) {
                                dong.setFristChecked(true);
                                break;
                            }
                        }
                    }

                    if (seconds != null && seconds.length > 0) {
                        for (int i = 0; i < seconds.length; i++) {
                            if (dong.getDongName().equals(seconds[i])) {
                                dong.setSecondChecked(true);
                                break;
                            }
                        }
                    }

                    if (thirds != null && thirds.length > 0) {
                        for (int i = 0; i < thirds.length; i++) {
                            if (dong.getDongName().equals(thirds[i])) {
                                dong.setThirdChecked(true);
                                break;
                            }
                        }
                    }
                }
            }

            return generalUiData(list);
        }

        @Override
        protected void onPostExecute(List<UiCityData> cities) {
            super.onPostExecute(cities);

            mTouchBlock = false;

            if (cities == null) {
                if (ActivityHolder.getTopActivity() != null)
                    ActivityHolder.getTopActivity().hideProgressDialog();

                return;
            }

            if(isUpdate) {
                getCurrentInfos().setDongDataVersion(updateVersion, mIsDepart);
            }

            // This runs before the adapters are filled, using the counts that generalUiData set on
            // the background thread.
            updateCheckedCount();

            mLeftAdapter.setDatas(cities);
            if (cities != null && cities.size() > 0) {
                mRightAdapter.setDatas(cities.get(0));
            } else {
                mRightAdapter.setDatas(null);
            }

            // The full strings and labels are reloaded from CurrentInfos, which also discards
            // unsaved edits. Setting the labels runs afterTextChanged, which enables the delete
            // buttons for slots that have names.
            mFullDongText1 = getCurrentInfos().getFirstFilterAddress(mIsDepart);
            mTxtDong1.setText(getUiText(mFullDongText1));
            mFullDongText2 = getCurrentInfos().getSecondFilterAddress(mIsDepart);
            mTxtDong2.setText(getUiText(mFullDongText2));
            mFullDongText3 = getCurrentInfos().getThirdFilterAddress(mIsDepart);
            mTxtDong3.setText(getUiText(mFullDongText3));

            // The progress dialog is closed one second later on the main thread instead of right
            // away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityHolder.getTopActivity() != null)
                        ActivityHolder.getTopActivity().hideProgressDialog();
                }
            }, 1000);

        }
    }

    /**
     * Departure and destination data live in separate tables, and SaveDBAsync fills both of them
     * in one pass.
     */
    private String getTableName(boolean isDepart) {
        return (isDepart) ? "ORDER_LOCAL_INFO_DEPART" : "ORDER_LOCAL_INFO_DEST";
    }

}
