// Stand-in for WeChat Pay's SDK (a billing service, not rebuilt): every payment answers unpaid
// (errCode -2), unless a test has called setPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXPayApi {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;
	private static boolean paidForTest = false;

	public WXPayApi(Context context) {
	}

	/** 只供测试调用 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public int pay(String orderId, String body, double money) {
		return paidForTest ? ERR_OK : ERR_USER_CANCEL;
	}
}
