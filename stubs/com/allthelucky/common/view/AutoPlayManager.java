// Stand-in for the ImageIndicatorView library's AutoPlayManager (not served): turns the pages of an
// ImageIndicatorView on a timer, for the given number of rounds.
package com.allthelucky.common.view;

import android.os.Handler;
import android.os.Looper;

public class AutoPlayManager {
	private final ImageIndicatorView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mEnable = false;
	private int mTimes = 1;
	private long mStart = 0;
	private long mInterval = 0;
	private int mTurnsLeft = 0;

	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			int count = mView.getTotalCount();
			if (!mEnable || count == 0 || mTurnsLeft <= 0)
				return;
			mTurnsLeft--;
			mView.getViewPager().setCurrentItem((mView.getViewPager().getCurrentItem() + 1) % count);
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoPlayManager(ImageIndicatorView view) {
		mView = view;
	}

	public void setBroadcastEnable(boolean enable) {
		mEnable = enable;
	}

	/** 循环次数：每次循环翻过全部图片 */
	public void setBroadCastTimes(int times) {
		mTimes = times;
	}

	/** 首次翻页前的等待与之后每次翻页的间隔（毫秒） */
	public void setBroadcastTimeIntevel(long start, long interval) {
		mStart = start;
		mInterval = interval;
	}

	public void loop() {
		mTurnsLeft = mTimes * mView.getTotalCount();
		mHandler.removeCallbacks(mTurn);
		mHandler.postDelayed(mTurn, mStart);
	}
}
