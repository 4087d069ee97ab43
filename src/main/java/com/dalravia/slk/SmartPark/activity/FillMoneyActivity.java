/*
 * Collects a top-up amount, typed or set by one of four preset buttons, and hands it to
 * FeeDetailActivity as a payfor 0 payment. Each confirm draws a fresh order id from
 * T.getOutTradeNo. The activity finishes itself before starting the payment screen, so leaving
 * that screen does not come back here.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

public class FillMoneyActivity extends Activity {

	private EditText etFillSum;
	String m_strOrderID = "";

	protected static final String NAME = "停车联网平台充值";
	protected static final String CALLBACKURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_fillmoney);

		initControls();

		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		etFillSum = (EditText) findViewById(R.id.et_fillsum);

		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回上一层
				FillMoneyActivity.this.finish();
			}
		});

		TextView btn_fill50 = (TextView) findViewById(R.id.tv_fill50);
		btn_fill50.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each preset fills the field and moves the cursor to the end; for "50" the
				// selection is placed at index 2.
				String content = "50";
				etFillSum.setText(content);
				etFillSum.setSelection(content.length());
			}
		});

		TextView btn_fill100 = (TextView) findViewById(R.id.tv_fill100);
		btn_fill100.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = "100";
				etFillSum.setText(content);
				etFillSum.setSelection(content.length());
			}
		});

		TextView btn_fill200 = (TextView) findViewById(R.id.tv_fill200);
		btn_fill200.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = "200";
				etFillSum.setText(content);
				etFillSum.setSelection(content.length());
			}
		});

		TextView btn_fill500 = (TextView) findViewById(R.id.tv_fill500);
		btn_fill500.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = "500";
				etFillSum.setText(content);
				etFillSum.setSelection(content.length());
			}
		});

		Button btn_ok = (Button) findViewById(R.id.btn_fill_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strFillMoney = etFillSum.getText().toString();
				// An empty field keeps the 0.00001 sentinel, which is below the 0.01 limit, so
				// empty input gets the same toast as a zero amount. "0.005" fails and "0.01"
				// passes.
				Double money = 0.00001;
				if (!strFillMoney.isEmpty()) {
					money = Double.valueOf(strFillMoney);
				}
				if (money < 0.01) {
					Toast.makeText(FillMoneyActivity.this, "充值金额必须大于0.01", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				m_strOrderID = T.getOutTradeNo();
				Bundle bundle = new Bundle();
				bundle.putString("name", NAME);
				bundle.putString("body", T.currPerson.strUserID);
				// The raw field text is sent rather than the parsed Double, so FeeDetailActivity
				// parses it again. body carries the user id.
				bundle.putString("money", etFillSum.getText().toString());
				bundle.putString("payfor", "0");
				bundle.putString("orderid", m_strOrderID);

				FillMoneyActivity.this.finish();
				Intent intent = new Intent();
				intent.setClass(FillMoneyActivity.this, FeeDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

}
