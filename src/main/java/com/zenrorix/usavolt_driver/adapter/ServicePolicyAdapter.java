/*
 * Feeds an expandable list of policy sections, where each group title in mGroupDatas is paired by
 * index with one body text in mChildDatas. setDatas replaces both lists and tells the list to
 * redraw. Group rows are reused through GroupHolder, and their arrow is turned to show whether the
 * group is open. Child rows are built new on each call as a padded TextView whose sizes come from
 * the hosting BaseActivity.
 */
package com.zenrorix.usavolt_driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;

import java.util.List;

public class ServicePolicyAdapter extends BaseExpandableListAdapter {
	Context mContext;
	List<String> mGroupDatas;
	List<String> mChildDatas;

	public ServicePolicyAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(List<String> groupDatas, List<String> childDatas) {
		mGroupDatas = groupDatas;
		mChildDatas = childDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroupDatas == null ? 0 : mGroupDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives every group exactly one child, so childDatas must have at least as many entries as
		// groupDatas.
		return mChildDatas == null ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupDatas != null ? mGroupDatas.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each group's only child is the text at the same index.
		return mChildDatas != null ? mChildDatas.get(groupPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Uses the group position, since each group has a single child.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {

		GroupHolder groupHolder = null;
		
		
		if (v == null) {
			groupHolder = new GroupHolder();

			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.policy_adapter_group_item, null);
			groupHolder.txtView = (TextView) v.findViewById(R.id.txt_title);
			groupHolder.imageView = (ImageView) v.findViewById(R.id.img_view);

			v.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) v.getTag();
		}

		v.setTag(groupHolder);

		groupHolder.txtView.setText(mGroupDatas.get(groupPosition));
		// rotate the arrow around its center to reflect the expanded state
		if (isExpanded) {
			groupHolder.imageView.setPivotX(groupHolder.imageView.getWidth() / 2);
			groupHolder.imageView.setPivotY(groupHolder.imageView.getHeight() / 2);			
			// 180 degrees turns the arrow over while the group is open, and 0 puts it back when it
			// closes.
			groupHolder.imageView.setRotation(180);
		} else {
			groupHolder.imageView.setPivotX(groupHolder.imageView.getWidth() / 2);
			groupHolder.imageView.setPivotY(groupHolder.imageView.getHeight() / 2);	
			groupHolder.imageView.setRotation(0);
		}
		
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View v, ViewGroup parent) {
		// Ignores the recycled view v and builds a new TextView each time.
		TextView textView = new TextView(mContext);
		// The context passed to the constructor must be a BaseActivity, or this cast throws
		// ClassCastException.
		BaseActivity activity = ((BaseActivity)mContext);
		textView.setPadding(activity.convertScaledWidth(40), activity.convertScaledHeight(45),
                activity.convertScaledWidth(40), activity.convertScaledHeight(45));
		textView.setTextSize(18);
		// Uses AbsListView.LayoutParams because the row sits inside a list view, so it fills the
		// width and wraps its text.
		textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText(mChildDatas.get(groupPosition));
		
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Body texts cannot be selected, so tapping them does nothing.
		return false;
	}

	class GroupHolder {
		TextView txtView;
		ImageView imageView;
	}
}
