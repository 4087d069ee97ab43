package com.dalravia.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.WXPayApi;

/**
 * 微信支付：以当前支付界面的订单（orderid、name、money）发起支付，显示支付结果
 */
public class WeiXinSDK {
	private final Activity mActivity;
	private final WXPayApi mApi;

	public WeiXinSDK(Activity activity) {
		mActivity = activity;
		mApi = new WXPayApi(activity);
	}

	public void pay() {
		Bundle bundle = mActivity.getIntent().getExtras();
		if (bundle == null) {
			Toast.makeText(mActivity, "未获取到支付信息", Toast.LENGTH_SHORT).show();
			return;
		}
		int errCode = mApi.pay(bundle.getString("orderid"), bundle.getString("name"),
				Double.valueOf(bundle.getString("money")));
		if (errCode == WXPayApi.ERR_OK) {
			Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mActivity, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
