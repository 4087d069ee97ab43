/*
 * Answers pull-to-refresh and load-more gestures by waiting a fixed 5000 ms and then reporting
 * SUCCEED to the layout, without loading anything.
 */
package com.dalravia.slk.SmartPark.view;

import android.os.Handler;
import android.os.Message;

//外部调用的方式
public class MyListener implements PullToRefreshLayout.OnRefreshListener{

	/**
	 * Each Handler binds to the calling thread's looper, so the finish call later runs on the
	 * thread that called this method.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}
	
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Same fixed 5-second delay and result as onRefresh.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	
}
