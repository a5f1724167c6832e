/*
 * Builds a settings screen with three single-choice grids (order distance, auto-accept distance,
 * price), two manual price fields and two checkboxes, all backed by the CurrentInfos singleton. On
 * view creation initValueIndex copies the stored values into the widgets and keeps them as the
 * mOrigin snapshot. doSave validates the widgets and writes them back, either from the apply
 * button or from the prompt that onBackPressed raises when checkChangedValue finds a difference.
 * The price grid and the manual fields exclude each other: filling both fields sets the grid to
 * -1, and picking a grid cell clears the fields. Distances are stored as the shown label times
 * 1000, and index 0 of every grid saves as -1.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.activity.BaseTabActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDistanceAndPriceSettingFragment extends BaseTabFragment
{
    /**
     * Grid labels copied from string-array resources. A cell's position is the index held by its
     * adapter, and on save the labels past index 0 are parsed back into numbers, so they must be
     * numeric text.
     */
    private List<String> mDistanceList;
    private List<String> mAutoDistanceList;
    private List<String> mPriceRangeList;
    private View mView;
    private CheckBox mChkAutoOrder;
    private CheckBox mChkShowPathOrder;
    private GridView mGridDistance;
    private GridView mGridAutoDistance;
    private GridView mGridPrice;
    private EditText mEtPrice1;
    private EditText mEtPrice2;
    private LinearLayout mLayoutManualPrice;
    private Button mBtnDistanceApply;
    private TextView mTvManualPriceDesc;
    private TextView mTvManualPriceRange;
    private TextView mTvManualPriceWon;

    private SelcetionGridAdatper mDistanceAdatpter;
    private SelcetionGridAdatper mAutoDistanceAdatper;
    private SelcetionGridAdatper mPriceAdapter;

    /**
     * Snapshot of what was last loaded or saved. checkChangedValue compares the widgets against
     * it, and doSave overwrites it so a freshly saved screen reports no change. mOriginPriceIndex
     * is -1 while a manual price is in use, and only then are mOriginMinPrice and mOriginMaxPrice
     * filled.
     */
    private int mOriginDistanceIndex;
    private int mOriginAutoDistanceIndex;
    private int mOriginPriceIndex;
    private boolean mIsCheckedAutoAccept;
    private boolean mIsCheckedPathOrder;
    private String mOriginMinPrice;
    private String mOriginMaxPrice;

    /**
     * Creates the fragment with an empty argument bundle; this class reads no arguments.
     */
    public static OrderDistanceAndPriceSettingFragment getInstance()
    {
        OrderDistanceAndPriceSettingFragment fragment = new OrderDistanceAndPriceSettingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the layout, wires the grids, fields and apply button, then calls initValueIndex
     * last, because it needs every adapter, list and widget to be in place already.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_order_distance_setting, null);

        mChkAutoOrder = (CheckBox)mView.findViewById(R.id.chkAutoOrderSetting);
        mChkShowPathOrder = (CheckBox)mView.findViewById(R.id.chkShowPathOrder);
        mGridDistance = (GridView)mView.findViewById(R.id.distance_gridview);
        mGridAutoDistance = (GridView)mView.findViewById(R.id.auto_accept_gridview);
        mGridPrice = (GridView)mView.findViewById(R.id.price_gridview);
        mEtPrice1 = (EditText)mView.findViewById(R.id.et_price_1);
        // Number-only input, since doSave later parses both fields with Integer.parseInt.
        mEtPrice1.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtPrice1.setFilters(CommonUtils.getNumbericFilter(7));
        mEtPrice2 = (EditText)mView.findViewById(R.id.et_price_2);
        mEtPrice2.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtPrice2.setFilters(CommonUtils.getNumbericFilter(7));
        mTvManualPriceDesc = (TextView)mView.findViewById(R.id.tvManualPriceDesc);
        mTvManualPriceRange = (TextView)mView.findViewById(R.id.tvManualPriceRange);
        mTvManualPriceWon = (TextView)mView.findViewById(R.id.tvManualPriceWon);
        // Shared by both price fields. Once both hold non-blank text it highlights the manual
        // price box, sets the price grid to -1 (no cell chosen) and whitens the labels. While
        // either field is blank it does nothing.
        TextWatcher priceTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // mLayoutManualPrice is looked up only after this watcher is attached, so the
                // check covers a text change made before that lookup.
                if(mLayoutManualPrice != null &&
                   mEtPrice1 != null &&
                   mEtPrice2 != null &&
                   mEtPrice1.getText().toString().trim().length() > 0 &&
                   mEtPrice2.getText().toString().trim().length() > 0)
                {
                    mLayoutManualPrice.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.distance_price_check_color));
                    if (mPriceAdapter != null)
                    {
                        mPriceAdapter.setValue(-1);
                    }
                    int color = ContextCompat.getColor(getContext(), R.color.white);
                    mTvManualPriceDesc.setTextColor(color);
                    mTvManualPriceRange.setTextColor(color);
                    mTvManualPriceWon.setTextColor(color);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };
        mEtPrice1.addTextChangedListener(priceTextWatcher);
        mEtPrice2.addTextChangedListener(priceTextWatcher);


        mLayoutManualPrice = (LinearLayout)mView.findViewById(R.id.layoutManualPrice);

        // Each array fills one grid in resource order, so a label's array position is the index
        // stored and compared everywhere else.
        String[] distanceArray = getContext().getResources().getStringArray(R.array.range_setting_array);
        String[] autoDistanceArray = getContext().getResources().getStringArray(R.array.auto_allocation_range_setting_array);
        String[] priceList = getContext().getResources().getStringArray(R.array.charge_setting);

        // Each grid has its own adapter. A tap only records the tapped position through
        // checkGridItem; nothing is saved until doSave runs.
        mDistanceAdatpter = new SelcetionGridAdatper(getContext());
        mDistanceList = new ArrayList<>();
        for(int i = 0;i<distanceArray.length;i++)
        {
            mDistanceList.add(distanceArray[i]);
        }
        mDistanceAdatpter.setDatas(mDistanceList);
        mGridDistance.setAdapter(mDistanceAdatpter);
        mGridDistance.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                checkGridItem(mDistanceAdatpter, position);
            }
        });

        mAutoDistanceAdatper = new SelcetionGridAdatper(getContext());
        mAutoDistanceList = new ArrayList<>();
        for(int i = 0;i<autoDistanceArray.length;i++)
        {
            mAutoDistanceList.add(autoDistanceArray[i]);
        }
        mAutoDistanceAdatper.setDatas(mAutoDistanceList);
        mGridAutoDistance.setAdapter(mAutoDistanceAdatper);
        mGridAutoDistance.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                checkGridItem(mAutoDistanceAdatper, position);
            }
        });

        mPriceAdapter = new SelcetionGridAdatper(getContext());
        mPriceRangeList = new ArrayList<>();
        for(int i = 0;i<priceList.length;i++)
        {
            mPriceRangeList.add(priceList[i]);
        }
        mPriceAdapter.setDatas(mPriceRangeList);
        mGridPrice.setAdapter(mPriceAdapter);
        mGridPrice.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                checkGridItem(mPriceAdapter, position);
            }
        });

        // A success dialog appears only when doSave passes validation. On failure doSave has
        // already shown a toast naming the item that still needs a choice.
        mBtnDistanceApply = (Button) mView.findViewById(R.id.btnDistanceApply);
        mBtnDistanceApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(doSave())
                    showOkDialog(R.string.noti, R.string.save_success, null);
            }
        });

        initValueIndex();

        return mView;
    }
    /**
     * Pushes the stored settings into the grids, fields and checkboxes and records them as the
     * snapshot. A stored value that matches no label falls back to index 0.
     */
    private void initValueIndex()
    {
        DecimalFormat decimalFormat = new DecimalFormat("#");
        if(mDistanceAdatpter != null)
        {
            // The stored range is in thousandths of the shown unit. For example, 5000 divides to
            // 5, formats as "5" and is looked up in the labels. The "#" pattern prints no decimal
            // places.
            String strOrderRange = decimalFormat.format(CurrentInfos.getInstance().getAvailableOrderRange()/1000);
            mOriginDistanceIndex = mDistanceList.indexOf(strOrderRange);
            if(mOriginDistanceIndex < 0)
                mOriginDistanceIndex = 0;

            mDistanceAdatpter.setValue(mOriginDistanceIndex);
        }

        // Auto-accept labels may carry one decimal. For example, 1500 gives 1.5 and formats as
        // "1.5", while 2000 formats as "2" because "0.#" drops a zero fraction.
        decimalFormat = new DecimalFormat("0.#");
        if(mAutoDistanceAdatper != null)
        {
            String strOrderRange = decimalFormat.format(CurrentInfos.getInstance().getAutoOrderRange()/1000f);
            mOriginAutoDistanceIndex = mAutoDistanceList.indexOf(strOrderRange);
            if(mOriginAutoDistanceIndex < 0)
                mOriginAutoDistanceIndex = 0;

            mAutoDistanceAdatper.setValue(mOriginAutoDistanceIndex);
        }

        if(mPriceAdapter != null)
        {
            // -1 means manual pricing, so no price cell is highlighted. Otherwise the stored price
            // is matched as plain integer text.
            mOriginPriceIndex = -1;
            if(!CurrentInfos.getInstance().getIsUsedManualPrice())
            {
                String strOrderRange = String.valueOf(CurrentInfos.getInstance().getPriceOrderRange());
                mOriginPriceIndex = mPriceRangeList.indexOf(strOrderRange);

                if (mOriginPriceIndex < 0)
                    mOriginPriceIndex = 0;
            }
            else
            {
                mOriginMinPrice = String.valueOf(CurrentInfos.getInstance().getManualMinPriceOrderRange());
                if(mOriginMinPrice == null)
                    mOriginMinPrice = "";
                // Filling both fields fires the text watcher, which sets the price grid to -1. The
                // setValue call below then keeps it at -1.
                mEtPrice1.setText(mOriginMinPrice);

                mOriginMaxPrice = String.valueOf(CurrentInfos.getInstance().getManualMaxPriceOrderRange());
                if(mOriginMaxPrice == null)
                    mOriginMaxPrice = "";
                mEtPrice2.setText(mOriginMaxPrice);
            }

            // With a real index, the adapter's setValue also greys the manual price box and resets
            // its fields.
            mPriceAdapter.setValue(mOriginPriceIndex);
        }

        // The checkbox states join the snapshot so a toggle alone counts as a change.
        mIsCheckedAutoAccept = CurrentInfos.getInstance().isAutoAcceptMode();
        if(mChkAutoOrder != null)
            mChkAutoOrder.setChecked(mIsCheckedAutoAccept);

        mIsCheckedPathOrder = CurrentInfos.getInstance().isChkShowPathOrder();
        if(mChkShowPathOrder != null)
            mChkShowPathOrder.setChecked(mIsCheckedPathOrder);
    }
    /**
     * Tap handler shared by all three grids; it only records the selection.
     */
    public void checkGridItem(SelcetionGridAdatper adapter, int pos)
    {
        if(adapter != null)
            adapter.setValue(pos);
    }

    /**
     * Reports whether any widget differs from the snapshot; onBackPressed uses the result to
     * decide whether to ask about saving. Manual text is compared only when the snapshot was
     * manual. If the grid moved off -1, the index comparison above has already returned true.
     */
    private boolean checkChangedValue()
    {
        if(mOriginDistanceIndex != mDistanceAdatpter.getValue())
            return true;

        if(mOriginAutoDistanceIndex != mAutoDistanceAdatper.getValue())
            return true;

        if(mOriginPriceIndex != mPriceAdapter.getValue())
            return true;

        if(mOriginPriceIndex < 0)
        {
            if(!mOriginMinPrice.equals(mEtPrice1.getText().toString()))
                return true;

            if(!mOriginMaxPrice.equals(mEtPrice2.getText().toString()))
                return true;
        }

        if(mIsCheckedAutoAccept != mChkAutoOrder.isChecked())
            return true;

        if(mIsCheckedPathOrder != mChkShowPathOrder.isChecked())
            return true;

        return false;
    }
    /**
     * Validates the widgets, then writes every setting to CurrentInfos and updates the snapshot as
     * it goes. It returns false before any write if a widget is missing or a check fails. The
     * checks run in this order: distance chosen, auto distance chosen, price cell or both manual
     * fields filled, manual minimum not above maximum.
     */
    private boolean doSave()
    {
        if(mDistanceAdatpter != null && mAutoDistanceAdatper != null && mPriceAdapter != null && mEtPrice1 != null && mEtPrice2 != null)
        {
            if(mDistanceAdatpter.getValue() == -1)
            {
                ToastUtil.show(getContext(), getContext().getString(R.string.setting_distance) + getContext().getString(R.string.space) +
                        getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                return false;
            }
            if(mAutoDistanceAdatper.getValue() == -1)
            {
                ToastUtil.show(getContext(), getContext().getString(R.string.setting_auto_accept_distance) + getContext().getString(R.string.space) +
                        getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                return false;
            }
            if(mPriceAdapter.getValue() == -1 && (mEtPrice1.getText().toString().trim().length() <= 0 ||
               mEtPrice2.getText().toString().trim().length() <= 0))
            {
                ToastUtil.show(getContext(), getContext().getString(R.string.setting_price) + getContext().getString(R.string.space) +
                        getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                return false;
            }
            // For example, a minimum of 5000 with a maximum of 3000 is rejected with the same
            // toast as an empty price, while equal bounds pass.
            if(mPriceAdapter.getValue() == -1 && Integer.parseInt(mEtPrice1.getText().toString().trim()) > Integer.parseInt(mEtPrice2.getText().toString().trim()))
            {
                ToastUtil.show(getContext(), getContext().getString(R.string.setting_price) + getContext().getString(R.string.space) +
                        getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                return false;
            }
            mOriginDistanceIndex = mDistanceAdatpter.getValue();
            // Index 0 saves -1 instead of a parsed label. Any other label is scaled by 1000, so
            // "1.5" stores 1500.
            int orderRange = -1;
            if(mOriginDistanceIndex > 0)
            {
                float changeValue = Float.valueOf(mDistanceList.get(mOriginDistanceIndex));
                orderRange = (int)(changeValue*1000f);
            }
            CurrentInfos.getInstance().setAvailableOrderRange(orderRange);

            mOriginAutoDistanceIndex = mAutoDistanceAdatper.getValue();
            int autoOrderRange = -1;
            if(mOriginAutoDistanceIndex > 0)
            {
                float changeValue = Float.valueOf(mAutoDistanceList.get(mOriginAutoDistanceIndex));
                autoOrderRange = (int)(changeValue*1000f);
            }
            CurrentInfos.getInstance().setAutoOrderRange(autoOrderRange);

            // The manual branch needs no chosen cell and text in both fields. An index above 0
            // always takes the else branch.
            if(mPriceAdapter.getValue() <= 0 &&
               mEtPrice1 != null && mEtPrice2 != null &&
               mEtPrice1.getText().toString().trim().length() > 0 &&
               mEtPrice2.getText().toString().trim().length() > 0)
            {
                mOriginPriceIndex = mPriceAdapter.getValue();
                mOriginMinPrice = mEtPrice1.getText().toString().trim();
                mOriginMaxPrice = mEtPrice2.getText().toString().trim();
                CurrentInfos.getInstance().setIsUsedManualPrice(true);
                try
                {
                    CurrentInfos.getInstance().setManualMinPrceOrderRange(Integer.parseInt(mOriginMinPrice));
                    CurrentInfos.getInstance().setManualMaxPrceOrderRange(Integer.parseInt(mOriginMaxPrice));
                    // The grid price is stored as -1 while manual bounds are in use.
                    CurrentInfos.getInstance().setPriceOrderRange(-1);
                }
                catch (Exception ex)
                {

                }
            }
            else
            {
                // Clears the manual flag. Index 0 stores -1, and any other cell stores its label
                // parsed as an integer.
                CurrentInfos.getInstance().setIsUsedManualPrice(false);
                mOriginPriceIndex = mPriceAdapter.getValue();
                int orderPrice = -1;
                if(mOriginPriceIndex > 0)
                {
                    orderPrice = Integer.parseInt(mPriceRangeList.get(mOriginPriceIndex));
                }
                CurrentInfos.getInstance().setPriceOrderRange(orderPrice);
            }


            // The two checkbox states are saved only when both checkboxes exist.
            if(mChkAutoOrder != null && mChkShowPathOrder != null)
            {
                mIsCheckedAutoAccept = mChkAutoOrder.isChecked();
                mIsCheckedPathOrder = mChkShowPathOrder.isChecked();

                CurrentInfos.getInstance().setAutoAcceptMode(mIsCheckedAutoAccept);
                CurrentInfos.getInstance().setChkShowPathOrder(mIsCheckedPathOrder);
            }

            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Resizes both checkboxes and the apply button with the activity's scaled width and height
     * conversions. It also keeps the soft keyboard hidden when the screen gains focus, and pans
     * the window when the keyboard is opened.
     */
    @Override
    public void onResume()
    {
        if(getActivity() != null)
        {
            BaseActivity activity = (BaseActivity) getActivity();
            // Both checkboxes share this one LayoutParams object.
            LinearLayout.LayoutParams cllayoutParams = new LinearLayout.LayoutParams(activity.convertScaledWidth(70), activity.convertScaledWidth(70));
            mChkAutoOrder.setLayoutParams(cllayoutParams);
            mChkShowPathOrder.setLayoutParams(cllayoutParams);

            mChkAutoOrder.requestLayout();
            mChkShowPathOrder.requestLayout();

            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.convertScaledHeight(96));
            mBtnDistanceApply.setLayoutParams(btnParams);
        }

        // Outside the null check above, this line needs an attached activity when onResume runs.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );

        super.onResume();
    }

    /**
     * Single-choice grid adapter. mCurrentValue is the chosen position, or -1 for none, and it
     * drives both cell colors and what doSave reads.
     */
    class SelcetionGridAdatper extends BaseAdapter
    {
        private Context mContext;
        private List<String> mItems;
        /**
         * Stays at the int default of 0 until setValue is called.
         */
        private int mCurrentValue;

        class Holder
        {
            TextView text1;
            TextView text2;
            View layout;
            String value;
        }
        public SelcetionGridAdatper(Context context)
        {
            super();
            mContext = context;
        }

        public void setDatas(List<String> items)
        {
            mItems = items;
            notifyDataSetChanged();
        }
        /**
         * Records the selection and redraws. It recognises the price list by its second label
         * containing the threeZero string, so it assumes at least two items. For that list any
         * selection other than -1 greys the manual price box and overwrites both fields, which
         * keeps grid choice and manual entry exclusive.
         */
        public void setValue(int i)
        {
            mCurrentValue = i;

            if(mItems != null && mItems.get(1).contains(getContext().getString(R.string.threeZero)))
            {
                if (mCurrentValue != -1)
                {
                    if(mLayoutManualPrice != null && mEtPrice1 != null && mEtPrice2 != null)
                    {
                        mLayoutManualPrice.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.distance_price_list_back_color));
                        // Setting this text fires the price text watcher, which acts only when
                        // both fields hold non-blank text.
                        mEtPrice1.setText(getContext().getString(R.string.blank));
                        mEtPrice2.setText(getContext().getString(R.string.blank));

                        int color = ContextCompat.getColor(getContext(), R.color.distance_price_text_color);
                        mTvManualPriceDesc.setTextColor(color);
                        mTvManualPriceRange.setTextColor(color);
                        mTvManualPriceWon.setTextColor(color);
                    }
                }
            }

            notifyDataSetChanged();
        }

        public int getValue()
        {
            return mCurrentValue;
        }

        @Override
        public int getCount()
        {
            // An adapter without data shows an empty grid instead of failing.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mItems == null ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Builds each cell in code as a centred horizontal row of label and unit text. A recycled
         * cell reuses the Holder kept in its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            View view = null;
            if(convertView == null)
            {
                holder = new Holder();
                view = new LinearLayout(getContext());
                ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout)view).setGravity(Gravity.CENTER);
                holder.layout = view;

                // The sizes and paddings here are set in code rather than in a layout resource.
                holder.text1 = new TextView(getContext());
                holder.text1.setIncludeFontPadding(false);
                holder.text1.setTextSize(20);
                holder.text1.setPadding(0, 7, 0, 7);

                holder.text2 = new TextView(getContext());
                holder.text2.setTextColor(ContextCompat.getColor(getContext(), R.color.distance_price_list_text_color));
                holder.text2.setIncludeFontPadding(false);
                holder.text2.setTextSize(16);
                holder.text2.setPadding(0, 7, 0, 7);

                ((LinearLayout)view).addView(holder.text1);
                ((LinearLayout)view).addView(holder.text2);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder)convertView.getTag();
                view = convertView;
            }

            holder.text1.setText(mItems.get(position));

            // Outside position 0, the chosen cell gets white label and unit text and every other
            // cell uses the list text color.
            if(position != 0)
            {
                if (position == mCurrentValue)
                {
                    holder.text1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    holder.text2.setGravity(Gravity.NO_GRAVITY);
                    holder.text2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                else
                {
                    holder.text1.setTextColor(ContextCompat.getColor(getContext(), R.color.distance_price_list_text_color));
                    holder.text2.setGravity(Gravity.NO_GRAVITY);
                    holder.text2.setTextColor(ContextCompat.getColor(getContext(), R.color.distance_price_list_text_color));
                }

                // Price items carry the currency unit, distance items the distance unit
                holder.text2.setVisibility(View.VISIBLE);
                if(!mItems.get(position).contains(getContext().getString(R.string.threeZero)))
                    holder.text2.setText(getContext().getString(R.string.distancePriceKm));
                else
                    holder.text2.setText(getContext().getString(R.string.won));
            }
            else
            {
                // Position 0 has red text and no unit, marking the entry that saves as -1.
                holder.text1.setTextColor(ContextCompat.getColor(getContext(), R.color.distance_price_red_color));
                holder.text2.setVisibility(View.GONE);
            }

            // The background follows the selection for every position, including 0, so index 0
            // still shows the checked color when chosen.
            if(mCurrentValue == position)
                holder.layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.distance_price_check_color));
            else
                holder.layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.distance_price_list_back_color));

            return view;
        }
    }

    /**
     * When something changed, shows a save prompt and returns true to consume the back press;
     * otherwise returns false so the caller handles it. Confirming with a valid form shows a
     * success dialog whose OK calls the activity's onContinue. Declining calls onContinue without
     * saving. A failed save leaves the screen open with doSave's toast.
     */
    @Override
    public boolean onBackPressed()
    {
        if(getActivity() != null && checkChangedValue())
        {
            ((BaseActivity)getActivity()).showOkCancelDialog(R.string.noti, R.string.confirm_save_setting, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The activity is captured before saving so the success dialog can be shown on
                    // it after doSave returns.
                    final BaseTabActivity activity = (BaseTabActivity)getActivity();
                    if(doSave())
                    {
                        if (activity != null)
                        {
                            activity.showOkDialog(R.string.noti, R.string.save_success, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (activity != null)
                                        ((BaseTabActivity) getActivity()).onContinue();
                                }
                            });
                        }
                    }
                }
            }, new DialogInterface.OnClickListener()
            {
                // Declining discards the edits: the snapshot and stored settings stay as they
                // were.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (getActivity() != null)
                        ((BaseTabActivity)getActivity()).onContinue();
                }
            });
        }
        else
        {
            return false;
        }

        return true;
    }
}
