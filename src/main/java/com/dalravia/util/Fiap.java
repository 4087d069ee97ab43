package com.dalravia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：组织订单信息交给支付宝，显示支付结果
 */
public class Fiap {
	private final Activity mActivity;

	public Fiap(Activity activity) {
		mActivity = activity;
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.obj.toString();
			String status = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("}"));
			if ("9000".equals(status)) {
				Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void pay(String subject, String body, double money, String orderId, String notifyUrl) {
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + money + "\"&notify_url=\"" + notifyUrl + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo);
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
