/*
 * Provides a list-screen skeleton for tab fragments. onCreateView inflates a layout with a summary
 * area, an empty-message label and a ListView. Subclasses supply the row views, the optional
 * header, the empty text and the click handling through the abstract hooks. Data arrives through
 * updateListItem, which hands the list to the inner adapter and switches between the list and the
 * empty message. The list and the empty message both start hidden, so neither shows until
 * updateListItem runs. Item clicks are translated from ListView positions, which count header
 * rows, into data indexes before reaching onListItemClick.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract public class BaseListFragment extends BaseTabFragment implements AdapterView.OnItemClickListener {

	private LayoutInflater mInflater;
	private ViewGroup mLayoutSummary;
	private DataListAdapter mAdapter;
	protected ListView mListView;
	private View mView;
	private TextView mTxtEmptyMsg;
	/**
	 * Returned by getPosition; nothing here changes it from 0.
	 */
	int mPosition = 0;

	abstract void onListItemClick(int position, Object item);
	abstract int getEmptyDataStringId();
	abstract View getListItemView(int position, View convertView, Object item);
	abstract View getListHeaderView();

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		mInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.fragment_quick_list, null);

		mLayoutSummary = (ViewGroup)mView.findViewById(R.id.layout_summary);

		mTxtEmptyMsg = (TextView)mView.findViewById(R.id.txt_empty_msg);
		int stringId = getEmptyDataStringId();
		// Ids of 0 or less mean no text, and the label keeps the layout's default.
		if(stringId > 0)
		{
			mTxtEmptyMsg.setText(stringId);
		}
		mTxtEmptyMsg.setVisibility(View.GONE);

		mListView = (ListView) mView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);

        mAdapter = new DataListAdapter();
        View headerView = getListHeaderView();

        // create list header
        if (headerView != null) {
        	if (mListView.getHeaderViewsCount() == 0) {
				mListView.addHeaderView(headerView);
			}
        }

        mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.GONE);

		return mView;
	}

	ListView getListView()
	{
		return mListView;
	}

	public int getPosition() {
		return mPosition;
	}

	public void clearListView() {
		mListView.setVisibility(View.GONE);
	}

	void updateListItem(List<?> listItems) {
		mAdapter.setData(listItems);

		// A null or empty list shows the empty message and hides the list. Otherwise visibility
		// only changes when the list was hidden, so repeated updates with data leave both views as
		// they are.
		if (mAdapter.getCount() == 0) {
			mTxtEmptyMsg.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			if (mListView.getVisibility() != View.VISIBLE) {
				mListView.setVisibility(View.VISIBLE);
				mTxtEmptyMsg.setVisibility(View.GONE);
			}
		}
	}

	public void refreshDataList() {
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = mListView.getHeaderViewsCount();

		Object listItem;
		// ListView positions include header rows: with one header, a click at position 3 gives
		// data index 2. A click on the header itself gives 0 - 1 = -1, which is clamped to 0. The
		// item is still looked up by the raw position through the ListView.
		int itemClickPos = position - headerCount;

		itemClickPos = itemClickPos < 0 ? 0 : itemClickPos;
		listItem = mListView.getItemAtPosition(position);

		onListItemClick(itemClickPos, listItem);
	}

	class DataListAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list as given; later changes made to that list reach the screen only
		 * when setData is called again.
		 */
		List<?> mItems;

		public void setData(List<?> items) {
			mItems = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int i) {
			return mItems == null ? null : mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Unlike getItem, this does not check for null; getCount returns 0 for a null list, so
			// the ListView requests no views then.
			return getListItemView(position, convertView, mItems.get(position));
		}
	}

	protected void addSummaryView(View view)
	{
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mLayoutSummary.addView(view, params);
	}

	protected int getSummaryViewCount()
	{
		return mLayoutSummary.getChildCount();
	}

	class IgnoreCaseComparator implements Comparator<Quick> {
		@Override
		public int compare(Quick quick1, Quick quick2) {
			// The arguments are swapped, so lists sort by the created string in descending,
			// case-insensitive order.
			return quick2.getCreated().compareToIgnoreCase(quick1.getCreated());
		}
	}

	public List<Quick> sortQuickList(List<Quick> quickList) {
		// Sorts a copy, so the caller's list keeps its original order.
		List<Quick> list = new ArrayList<>(quickList);
		Collections.sort(list, new IgnoreCaseComparator());
		return list;
	}
}
