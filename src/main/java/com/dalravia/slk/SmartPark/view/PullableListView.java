package com.dalravia.slk.SmartPark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉、上拉的列表：到达顶部可下拉，到达底部可上拉，空列表两者皆可
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		return getCount() == 0
				|| (getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
						&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight());
	}
}
