package com.dalravia.slk.SmartPark.view;

/**
 * The two checks are separate, so a view may allow pulling in only one direction.
 */
public interface Pullable {
	
	/**
	 * 判断是否可以滑动
	 */
	public boolean canPullDown(); // 判断是否可以继续向下拉

	
	/**
	 * 判断是否可以向上拉
	 */
	public boolean canPullUp(); // 判断是否可以继续向上拉

}
