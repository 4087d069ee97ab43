// Stand-in for Alipay's payment SDK (a billing service, not rebuilt): every payment answers unpaid
// (resultStatus 6001), unless a test has called setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paidForTest = false;

	public PayTask(Activity activity) {
	}

	/** 只供测试调用 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** 返回 resultStatus={..};memo={..};result={..} */
	public String pay(String orderInfo) {
		// No payment runs, unlike Alipay's SDK: 6001 unless flagged.
		if (paidForTest)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
