/*
 * Shows the user's balance, total spent and number of parkings, and opens FillMoneyActivity to
 * recharge. Data is fetched in onResume, and only for a logged-in user, so the figures refresh on
 * the first display and again on each return, such as after a recharge. The request runs on a
 * worker thread, and handler1 parses the nested JSON reply on the main thread. On errorCode "1" it
 * fills the three views and copies the balance into T.currPerson.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CXTActivity extends Activity {
	
	TextView tv_balance;
	TextView tv_totalMoney;
	TextView tv_totalParked;
	LoadingDialog dlg_wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxt);
		initControls();
		ExitManager.getInstance().addActivity(this);
	}
    /**
     * Login status 1 is required before fetching; otherwise the views keep their previous text.
     */
    protected void onResume()
    {
    	if(T.currPerson.nLoginStatus == 1 )
    	{
    		getCXTUserInfo();
    	}
    	super.onResume();
    }
	private void initControls()
	{
		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);
		
		tv_balance = (TextView)findViewById(R.id.tv_balance);
		tv_totalMoney = (TextView)findViewById(R.id.tv_totalmoney);
		tv_totalParked = (TextView)findViewById(R.id.tv_totalparked);
		
		ImageView btn_back = (ImageView)findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_recharge = (Button)findViewById(R.id.btn_cxt_recharge);
		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CXTActivity.this, FillMoneyActivity.class);
				startActivity(intent);
			}
		});
	}
    /**
     * On failure the worker sends "", which getJSON cannot parse, so handler1 just dismisses the
     * dialog.
     */
    void getCXTUserInfo()
	{
		if(!Operation.checkNetWorkStatus(this)){
			Toast.makeText(this, "网络不给力呀亲~" , Toast.LENGTH_LONG).show();
			
			} else {
				if(!dlg_wait.isShowing())dlg_wait.show();
				new Thread(
					new Runnable() {
						@Override
						public void run() {
							try{
								String result = Operation.requestByHttpGetCXT(T.currPerson.strUserID);
								Message msg = new Message();
								msg.arg1 = 1;
								msg.obj = result;
								handler1.sendMessage(msg);
							}catch(Exception e){
								e.printStackTrace();
								handler1.sendMessage(handler1.obtainMessage(0, ""));
							}
						}
					}
	        	).start();
			}
	}

	/**
	 * "body" is read as a string and parsed a second time as its own object; if any of the six
	 * keys is missing, the whole call throws and handler1 receives null.
	 */
	public Map<String, String> getJSON(String strInfo) throws Exception
	{
		JSONObject item = new JSONObject(strInfo);

		String status = item.getString("errorCode");// 得到status的键值
		String errorMsg = item.getString("errorMsg");// 得到errorMsg的键值
		String body = item.getString("body");
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);
		
		JSONObject subitem = new JSONObject(body);
		String balance = subitem.getString("balanceMoney");
		String totalMoney = subitem.getString("accountMoney");
		String totalParked = subitem.getString("accountStopCar");
		map.put("balance", balance);
		map.put("totalMoney", totalMoney);
		map.put("totalParked", totalParked);
		return map;
	}
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			String strTmp = msg.obj.toString();
			
			Map<String,String> mapResult = null;

			try{
				mapResult = getJSON(strTmp);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			if(dlg_wait.isShowing())dlg_wait.dismiss();

			// A null map means parsing failed; only the dialog is closed and no message is shown.
			if(mapResult != null)
			{
				Toast.makeText(CXTActivity.this, mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				if(mapResult.get("errorCode").equals("1"))
				{
					String strBalance = mapResult.get("balance");
					tv_balance.setText(strBalance);
					// The balance is also written to the shared T.currPerson, so it is kept
					// outside this screen as well.
					T.currPerson.strBalance = strBalance;
					
					String strTotalMoney = mapResult.get("totalMoney");
					tv_totalMoney.setText(strTotalMoney);
					
					String strTotalParked = mapResult.get("totalParked");
					tv_totalParked.setText(strTotalParked);
				}
			}
			super.handleMessage(msg);
		}
	};
}
