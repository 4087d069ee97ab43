/*
 * Shows the amount for a top-up, a service purchase or a parking fee, lets the user pick a payment
 * method with a radio group, and sends the confirm button to the wallet, Fiap or WeiXinSDK path.
 * The extras read in onCreate fill the m_ fields that every later step reads. m_nPayfor (0, 1 or
 * 2) chooses both the server call and the callback endpoint from getUrl. Wallet and order requests
 * run on worker threads and post the raw response string to handler1, handler2 or handler3. Those
 * handlers parse the string with getJSON or getJSONOrderInfo, dismiss dlg_wait and report the
 * result on the UI thread.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.util.ExitManager;
import com.dalravia.util.Fiap;
import com.dalravia.util.T;
import com.dalravia.util.WeiXinSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeeDetailActivity extends Activity {

	private TextView tvBalance;
	private TextView tvMoney1;
	private TextView tvMoney2;

	WeiXinSDK weixin = null;

	/**
	 * Payment method code held as text: 0 is wallet, 1 is Fiap and 2 is WeiXinSDK, matching the
	 * switch in the confirm handler. It starts at 1, so pressing confirm without touching the
	 * radio group takes the Fiap path.
	 */
	protected String m_strPayType = "1";
	protected String m_strName = "";
	protected String m_strBody = "";
	protected String m_strOrderId = "";
	private String m_strCarNo = "";
	private String m_strAddr = "";
	protected double m_dMoney = 0.0;
	/**
	 * Purpose code parsed from the payfor extra. Values 0, 1 and 2 select the recharge.do,
	 * purchaseServices.do and pay.do endpoints in getUrl, and the branches in payWallet and
	 * payAliPay.
	 */
	protected int m_nPayfor = 0;

	/**
	 * Shown before each worker thread starts and dismissed by whichever handler receives that
	 * thread's response.
	 */
	LoadingDialog dlg_wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_detail);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the fields keep their defaults (amount 0.0, payfor 0). money and payfor
		// arrive as strings and are parsed here, so a caller must pass numeric text;
		// FillMoneyActivity sends "0" and the typed amount.
		if (bundle != null) {
			m_strName = bundle.getString("name");
			m_strBody = bundle.getString("body");
			m_strOrderId = bundle.getString("orderid");
			m_dMoney = Double.valueOf(bundle.getString("money"));
			m_nPayfor = Integer.valueOf(bundle.getString("payfor"));
			m_strCarNo = bundle.getString("carno");
			m_strAddr = bundle.getString("addr");
		}

		initControls();

		weixin = new WeiXinSDK(this);
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		dlg_wait = new LoadingDialog(FeeDetailActivity.this);
		dlg_wait.setCanceledOnTouchOutside(false);
		LinearLayout ly_wallet = (LinearLayout) findViewById(R.id.linearLayout1);
		RadioButton rb_wallet = (RadioButton) findViewById(R.id.radio0);
		// For payfor 0 the wallet row and its radio button are hidden and made unclickable, so a
		// top-up offers only the other methods. INVISIBLE keeps their layout space.
		if (m_nPayfor == 0) {
			ly_wallet.setVisibility(View.INVISIBLE);
			rb_wallet.setVisibility(View.INVISIBLE);
			ly_wallet.setClickable(false);
			rb_wallet.setClickable(false);
		} else {
			ly_wallet.setVisibility(View.VISIBLE);
			rb_wallet.setVisibility(View.VISIBLE);
		}
		tvBalance = (TextView) findViewById(R.id.tv_wallet_balance);
		tvBalance.setText(T.currPerson.strBalance);
		tvMoney1 = (TextView) findViewById(R.id.tv_money1);
		// Both amount fields show m_dMoney through String.valueOf, so an extra of "50" is
		// displayed as 50.0.
		tvMoney1.setText(String.valueOf(m_dMoney));
		tvMoney2 = (TextView) findViewById(R.id.tv_money2);
		tvMoney2.setText(String.valueOf(m_dMoney));

		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回上一层
				FeeDetailActivity.this.finish();
			}
		});

		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// The checked button's text becomes m_strPayType, which the confirm handler parses
			// with Integer.valueOf, so each button label must be 0, 1 or 2.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取变更后的选中项的ID
				int radioButtonId = group.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) FeeDetailActivity.this
						.findViewById(radioButtonId);
				// 选中项的文本即支付方式编号

				m_strPayType = rb.getText().toString();
			}
		});

		Button btn_ok = (Button) findViewById(R.id.btn_fee_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A code other than 0, 1 or 2 matches no case and the click does nothing.
				switch (Integer.valueOf(m_strPayType)) {
				case 0:
					payWallet(m_nPayfor, String.valueOf(m_dMoney),
							m_strOrderId, T.currPerson.strUserID);
					break;
				case 1:
					payAliPay(m_nPayfor);
					break;
				case 2:
					// The WeiXinSDK path takes no amount or order id from this activity.
					weixin.pay();
					break;
				}
			}
		});
	}

	/**
	 * payfor 1 places a service order through OrderWallet. payfor 2 pays the fee identified by
	 * T.currPerson.strKey through FeeWallet, and shows a toast instead when no key is held. payfor
	 * 0 matches neither branch and does nothing here.
	 */
	protected void payWallet(int payfor, String strMoney, String strOrderid,
			String strUserID) {
		if (payfor == 1) {
			OrderWallet(strUserID, m_strCarNo, m_strBody, m_strAddr);
		} else if (payfor == 2) {
			String strKey = T.currPerson.strKey;
			if (strKey != null) {
				FeeWallet(strKey);
			} else {
				Toast.makeText(FeeDetailActivity.this,
						"未获取到支付信息", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * payfor 0 and 2 start Fiap at once with the activity's name, body, amount and order id, plus
	 * the callback from getUrl(1, payfor). payfor 1 first asks the server for order info with
	 * paytype "2"; handler1 then starts Fiap with the returned extraPara as the body.
	 */
	protected void payAliPay(int payfor) {
		if (payfor == 0) {
			Fiap fiap = new Fiap(this);
			String strUrl = getUrl(1, payfor);
			fiap.pay(m_strName, m_strBody, m_dMoney, m_strOrderId, strUrl);
		} else if (payfor == 1) {
			getOrderInfo(T.currPerson.strUserID, m_strCarNo, m_strBody,
					m_strAddr, "2", "");
		} else if (payfor == 2) {
			Fiap fiap = new Fiap(this);
			String strUrl = getUrl(1, payfor);
			fiap.pay(m_strName, m_strBody, m_dMoney, m_strOrderId, strUrl);
		}
	}

	/**
	 * Handles getOrderInfo responses on the UI thread. A failed request posts an empty string,
	 * which makes getJSONOrderInfo throw; mapResult stays null and the no-response toast is shown.
	 * The server's errorMsg is always toasted. Only errorCode "1" goes on to Fiap, with extraPara
	 * in place of the body and the endpoint for m_nPayfor (purchaseServices.do when payfor is 1).
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try {
				mapResult = getJSONOrderInfo(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The wait dialog is dismissed before any toast or payment step, whether parsing
			// worked or not.
			if (dlg_wait.isShowing()) {
				dlg_wait.dismiss();
			}

			if (mapResult != null) {
				Toast.makeText(FeeDetailActivity.this,
						mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();

				if (mapResult.get("errorCode").equals("1")) {
					Fiap fiap = new Fiap(FeeDetailActivity.this);
					String strUrl = getUrl(1, m_nPayfor);
					String strExtraPara = mapResult.get("extraPara");

					fiap.pay(m_strName, strExtraPara, m_dMoney, m_strOrderId,
							strUrl);
				}
			} else {
				Toast.makeText(FeeDetailActivity.this,
						"服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Handles OrderWallet responses. errorCode "1" shows a modal dialog whose OK button finishes
	 * the activity. Any other code only toasts errorMsg and leaves the user on this screen.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try {
				mapResult = getJSON(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (dlg_wait.isShowing()) {
				dlg_wait.dismiss();
			}

			if (mapResult != null) {
				if (mapResult.get("errorCode").equals("1")) {
					new AlertDialog.Builder(FeeDetailActivity.this)
							.setTitle("")
							.setMessage(mapResult.get("errorMsg").toString())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {// 添加确定按钮

										public void onClick(
												DialogInterface dialog,
												int which) {// 确定按钮的响应事件
											finish();
										}
									}).show();
				} else {
					Toast.makeText(FeeDetailActivity.this,
							mapResult.get("errorMsg").toString(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(FeeDetailActivity.this,
						"服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the wallet order request off the UI thread. productId receives m_strBody from
	 * payWallet.
	 */
	private void OrderWallet(final String userid, final String carno,
			final String productId, final String addr) {
		if (!dlg_wait.isShowing()) {
			dlg_wait.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = Operation.requestByHttpGetOrderWallet(userid, carno,
							productId, addr);

					// handler2 reads only obj; arg1 is set but never inspected.
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					handler2.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// obtainMessage(0, "") gives the handler a non-null, empty obj. Parsing it
					// fails, and the handler falls through to the no-response toast.
					handler2.sendMessage(handler2.obtainMessage(0, ""));
				}
			}
		}).start();
	}

	/**
	 * Handles FeeWallet responses the same way as handler2. It also checks for the server's
	 * notification text and swaps in the success text, a swap getJSON has already made on the
	 * mapped value.
	 */
	Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try {
				mapResult = getJSON(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (dlg_wait.isShowing()) {
				dlg_wait.dismiss();
			}

			if (mapResult != null) {
				if (mapResult.get("errorCode").equals("1")) {
					String errorMsg = mapResult.get("errorMsg").toString();
					if (errorMsg.equals("通知停车场成功")) {
						errorMsg = "缴费成功";
					}
					new AlertDialog.Builder(FeeDetailActivity.this)
							.setTitle("")
							.setMessage(errorMsg)
							// 添加确定按钮
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										// 确定按钮的响应事件
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				} else {
					Toast.makeText(FeeDetailActivity.this,
							mapResult.get("errorMsg").toString(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(FeeDetailActivity.this,
						"服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the fee-key wallet request off the UI thread and reports through handler3.
	 */
	private void FeeWallet(final String strKey) {
		if (!dlg_wait.isShowing()) {
			dlg_wait.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = Operation.requestByHttpGetFeeWallet(strKey);

					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					handler3.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler3.sendMessage(handler3.obtainMessage(0, ""));
				}
			}
		}).start();
	}

	/**
	 * Appends an endpoint name, chosen by payType and payfor, to the base path. payType 1 uses
	 * plain names and payType 2 uses names prefixed with w: getUrl(1, 2) ends in pay.do and
	 * getUrl(2, 0) ends in wrecharge.do. An unknown payType or payfor leaves strServer empty, so
	 * only the base path is returned.
	 */
	protected String getUrl(int payType, int payfor) {
		String strUrl = "http://www.parking-service.example/papp/app/";
		String strServer = "";
		switch (payType) {
		case 1:
			// alipay
			switch (payfor) {
			case 0:
				strServer = "recharge.do";
				break;
			case 1:
				strServer = "purchaseServices.do";
				break;
			case 2:
				strServer = "pay.do";
				break;
			}
			break;
		case 2:
			// wxpay
			switch (payfor) {
			case 0:
				strServer = "wrecharge.do";
				break;
			case 1:
				strServer = "wpurchaseServices.do";
				break;
			case 2:
				strServer = "wpay.do";
				break;
			}
			break;
		}
		strUrl += strServer;
		return strUrl;
	}

	/**
	 * payAliPay calls this with paytype "2" and an empty openid; the response goes to handler1.
	 */
	private void getOrderInfo(final String userid, final String carno,
			final String productId, final String addr, final String paytype,
			final String openid) {
		if (!dlg_wait.isShowing()) {
			dlg_wait.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = Operation.requestByHttpGetOrderInfo(userid, carno,
							productId, addr, paytype, openid);

					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					handler1.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler1.sendMessage(handler1.obtainMessage(0, ""));
				}
			}
		}).start();
	}

	/**
	 * errorCode and errorMsg are both required: a missing key makes getString throw, which the
	 * handlers treat as no response. The server's notification text is mapped to the success text
	 * before the two-key map is returned.
	 */
	public Map<String, String> getJSON(String json) throws Exception {

		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		if (errorMsg.equals("通知停车场成功")) {
			errorMsg = "缴费成功";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		return map;
	}

	/**
	 * body is itself a JSON string and is parsed a second time to pull extra_common_param out as
	 * extraPara. A missing or non-JSON body throws and drops the whole result, even when errorCode
	 * and errorMsg were present.
	 */
	public Map<String, String> getJSONOrderInfo(String json) throws Exception {
		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");

		String errorMsg = item.getString("errorMsg");
		String body = item.getString("body");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		JSONObject itemBody = new JSONObject(body);
		String extrapara = itemBody.getString("extra_common_param");
		map.put("extraPara", extrapara);

		return map;
	}
}
