/*
 * Hosts one fragment per tab in R.id.tab_frame under a CustomTabLayout, with subclasses adding
 * tabs and supplying fragments through getFragment. The starting tab comes from saved state or the
 * launching intent's "index" extra and is applied in onPostCreate. Before a tab change or back
 * press, the current fragment's onBackPressed may veto it. The veto is kept in mBolckedAction and
 * mBlockedTab until onContinue carries out the held tab switch or finishes the activity.
 */
package com.zenrorix.usavolt_driver.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.fragment.BaseTabFragment;
import com.zenrorix.usavolt_driver.widget.CustomTabLayout;

public abstract class BaseTabActivity extends BaseActionBarActivity {
    private static final int BLOCKED_ACTION_NONE = 0;
    private static final int BLOCKED_ACTION_TAB = 1;
    private static final int BLOCKED_ACTION_EXIT = 2;

    /**
     * -1 means no tab is shown yet, so the first setSelection, even of 0, passes the inequality
     * check.
     */
    protected int mCurrentTabIndex = -1;
    private int mBlockedTab = -1;
    /**
     * Starts at 0, which is BLOCKED_ACTION_NONE.
     */
    private int mBolckedAction;
    private View mLeftMarginView;
    private View mRightMarginView;

    private CustomTabLayout mTabLayout;
    private BaseTabFragment mCurrentFragment;
    private ViewGroup mLayoutFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);

        showNextButton(false);
        showSideMargin(false);

        mTabLayout = (CustomTabLayout) findViewById(R.id.tab_layout);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
        // Example: 96 reference units on a 1920-high measurement give 144 px. requestLayout is
        // needed because the params are changed in place.
        layoutParams.height = convertScaledHeight(96);
        layoutParams.weight = -1;

        mTabLayout.requestLayout();

        mTabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public boolean onPreTabChange(final int index) {
                boolean checkBlock = false;

                if (mCurrentFragment != null) {
                    checkBlock = mCurrentFragment.onBackPressed();
                }

                if (checkBlock) {
                    mBolckedAction = BLOCKED_ACTION_TAB;
                    mBlockedTab = index;
                    return true;
                }
                return false;
            }

            @Override
            public void onTabSelected(int index) {
                switchTab(index);
            }
        });

        mLayoutFooter = (ViewGroup) findViewById(R.id.layout_footer);

        mLeftMarginView = findViewById(R.id.sub_view_left_margin);
        mRightMarginView = findViewById(R.id.sub_view_right_margin);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        int defTab = 0;
        // Saved state takes priority over the intent; the index lives in a nested bundle under
        // "saved_bundle".
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_bundle")) {
            Bundle bundle = savedInstanceState.getBundle("saved_bundle");
            if (bundle != null) {
                defTab = bundle.getInt("index", 0);
            }
        } else {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    defTab = bundle.getInt("index", 0);
                }
            }
        }

        // onPostCreate runs after the whole onCreate chain, so tabs a subclass adds after
        // super.onCreate already exist.
        setSelection(defTab);
    }

    protected void setTabHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
        layoutParams.height = convertScaledHeight(height);
        layoutParams.weight = -1;

        mTabLayout.requestLayout();
    }

    protected void addTab(int titleResId) {
        mTabLayout.addTab(titleResId);
    }

    protected void addTab(int titleResId, int textSizeDp) {
        mTabLayout.addTab(titleResId, textSizeDp);
    }

    protected void setSelection(int index) {
        if (mCurrentTabIndex != index) {
            mTabLayout.setSelection(index);
            switchTab(index);
        }
    }

    protected void setSideMargin(boolean isShown) {
        mLeftMarginView.setVisibility(isShown ? View.VISIBLE : View.GONE);
        mRightMarginView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    protected void addFooterView(View v) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutFooter.addView(v, layoutParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle instanceBundle = new Bundle();
        // If no tab was shown, -1 is saved. After restore, setSelection(-1) matches
        // mCurrentTabIndex of -1 and does nothing.
        instanceBundle.putInt("index", mCurrentTabIndex);

        outState.putBundle("saved_bundle", instanceBundle);
    }

    private void switchTab(int index) {
        if (mCurrentTabIndex == index) {
            return;
        }
        // A null fragment leaves the index unchanged. The index is set before the isAdded check,
        // so an already-added fragment updates only the index and mCurrentFragment keeps its old
        // value.
        BaseTabFragment newFragment = getFragment(index);
        if (newFragment == null) {
            return;
        }
        mCurrentTabIndex = index;
        if (newFragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in tab_frame. commit applies the change
        // asynchronously and throws if called after the state has been saved.
        ft.replace(R.id.tab_frame, newFragment);
        ft.commit();
        mCurrentFragment = newFragment;
    }

    public BaseTabFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public abstract BaseTabFragment getFragment(int index);
    public abstract void onChangedTab(int tabIndex);

    @Override
    public void onBackPressed() {
        boolean checkBlocked = false;
        if (mCurrentFragment != null) {
            checkBlocked = mCurrentFragment.onBackPressed();
        }

        if (!checkBlocked) {
            super.onBackPressed();
        } else {
            // The veto is remembered as a pending exit, clearing any held tab.
            mBolckedAction = BLOCKED_ACTION_EXIT;
            mBlockedTab = -1;
        }
    }

    /**
     * Carries out the action held by the last veto, then resets to NONE; with nothing held, it
     * returns at once.
     */
    public void onContinue() {
        if (mBolckedAction == BLOCKED_ACTION_NONE) {
            return;
        }
        if (mBolckedAction == BLOCKED_ACTION_EXIT) {
            finish();
        } else if (mBolckedAction == BLOCKED_ACTION_TAB) {
            if (mBlockedTab >= 0) {
                // The tab strip is set first so it matches the fragment that switchTab then shows.
                mTabLayout.setSelection(mBlockedTab);
                switchTab(mBlockedTab);
                mBlockedTab = -1;
            }
        }
        mBolckedAction = BLOCKED_ACTION_NONE;
    }
}
