/*
 * Drives the sign-up screen: an 11-character phone number triggers a background check-code request
 * while a one-second timer counts the code button down and then re-enables it. Worker threads post
 * the raw server reply to handler1 or handler2, which parse the JSON on the UI thread, hide the
 * loading dialog and toast the server's message. handler1 keeps the returned code in
 * m_strCheckCode, and the register button compares the typed code against it before Register sends
 * phone, password and code. A successful registration closes the activity, and onDestroy calls
 * stopTimer so the timer thread ends with it.
 */
package com.dalravia.slk.SmartPark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.util.ExitManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private static final int UPDATE_TEXTVIEW = 0; //消息的what
	LoadingDialog dlg_wait;

	EditText etUser, etPassword, etPassword2,etCheckcode;
	Button btn_checkcode = null;
	
	protected String m_strCheckCode = "";

	private static int delay = 0;
	private static int period = 1000; // 1000 毫秒
	/**
	 * Holds the seconds shown on the code button; it drops by one per tick in updateTextView and
	 * is reset to WAIT_TIME when it falls below zero and in stopTimer.
	 */
	private static int count = 0; //倒计时计数

	// 计时器和计时器任务
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	// Handler
	private Handler mHandler = null;

	/**
	 * While isPause is true, the timer task keeps sleeping inside run, which halts the countdown
	 * without cancelling the Timer; isStop turns false at the first request and is never set back.
	 */
	private boolean isPause = false; // 暂停变量
	private boolean isStop = true; // 停止变量

	private int WAIT_TIME = 30;// 等待30秒
	/**
	 * count is set and the button disabled before scheduling, so the first tick at delay 0 already
	 * shows 29: 30 is decremented once, giving "重新发送(29)".
	 */
	private void startTimer()
	{
		count = WAIT_TIME;
		btn_checkcode.setEnabled(false);// 设置不可点击
		if (mTimer == null)
		{
			mTimer = new Timer();
		}
		if (mTimerTask == null)
		{
			mTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					// Timer runs its tasks on one thread, so while this run is stuck in the sleep
					// loop no further ticks fire; clearing isPause lets the next tick follow.
					sendMessage(UPDATE_TEXTVIEW); //发送更新消息
					//暂停期间一直等待
					do
					{
						try
						{
							Thread.sleep(1000); //等待1秒后再继续
						} catch (InterruptedException e)
						{
						}
					}
					while(isPause);
				}
			};
		}
		// Reached only on the first code request, because GetCheckcode calls startTimer only while
		// isStop is true.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, delay, period);
	}
	/**
	 * Cancels the Timer, which ends its thread, and nulls both fields so a later startTimer would
	 * build fresh ones.
	 */
	private void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
		isPause = false; //结束暂停中的任务
		count = WAIT_TIME; //重置计数器
	}

	/**
	 * Called from the Timer thread; posting through mHandler moves the button update onto the main
	 * thread, and nothing is sent before onCreate creates mHandler.
	 */
	public void sendMessage(int id)
	{
		if (mHandler != null)
		{
			Message message = Message.obtain(mHandler, id);
			mHandler.sendMessage(message);
		}
	}
	/**
	 * msg.obj is either the reply text or "" after a failed request; an empty or malformed reply,
	 * or one without the expected keys, makes getJSON throw, which leaves mapResult null and shows
	 * the no-response toast. On errorCode "1" the code from the reply body is stored for the
	 * register check.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try
			{
				mapResult = getJSON(strTmp);
			} catch (Exception e)
			{

				e.printStackTrace();
			}
			if (dlg_wait.isShowing())
			{
				dlg_wait.dismiss();
			}
			if (mapResult != null)
			{
				Toast.makeText(RegisterActivity.this, mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				if (mapResult.get("errorCode").equals("1"))
				{
					m_strCheckCode = mapResult.get("code");
				}
			} else
			{
				Toast.makeText(RegisterActivity.this, "服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Follows the same path as handler1 but parses with getJSONRegister; errorCode "1" finishes
	 * the activity, and any other code leaves the form open after the toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try
			{
				mapResult = getJSONRegister(strTmp);
			} catch (Exception e)
			{

				e.printStackTrace();
			}
			if (dlg_wait.isShowing())
			{
				dlg_wait.dismiss();
			}
			if (mapResult != null)
			{
				Toast.makeText(RegisterActivity.this, mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				if (mapResult.get("errorCode").equals("1"))
				{
					RegisterActivity.this.finish();
				}
			} else
			{
				Toast.makeText(RegisterActivity.this, "服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Example: when count is 0 it becomes -1, so isPause parks the timer task, the button is
	 * re-enabled with its original label and count returns to 30 for the next request.
	 */
	protected void updateTextView()
	{
		count--;
		if (count < 0)
		{
			isPause = true;
			btn_checkcode.setEnabled(true);// 设置可点击
			//恢复之前的文字
			btn_checkcode.setText("获取短信验证码");
			count = WAIT_TIME;//重置计数
		} else
		{
			String strCount = String.format("重新发送(%d)", count);
			btn_checkcode.setText(strCount);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initControls();
		// Only UPDATE_TEXTVIEW messages from the timer arrive here; server replies go to handler1
		// and handler2.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case UPDATE_TEXTVIEW:

						updateTextView();
						break;
				}
			}
		};
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		etUser = (EditText) findViewById(R.id.et_register_telnum);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		etPassword2 = (EditText) findViewById(R.id.et_register_password2);
		etCheckcode = (EditText) findViewById(R.id.et_checkcode);
		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);
		btn_checkcode = (Button) findViewById(R.id.btn_get_checkcode);
		btn_checkcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked, so any 11 characters are accepted as a phone number.
				if (etUser.getText().toString().length() == 11) {
					isPause = false;
					//验证电话有效后，开始计时
					GetCheckcode();
				}else{
					Toast.makeText(RegisterActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: password present, both passwords equal, code present,
				// code equal to the stored m_strCheckCode. A mismatch clears the affected fields,
				// and Register runs only when all four checks pass.
				if (etPassword.getText().toString().isEmpty()) {
					Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else if (!etPassword.getText().toString().equals(etPassword2.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
					etPassword.setText("");
					etPassword2.setText("");
					etPassword.setFocusable(true);
					etPassword.setFocusableInTouchMode(true);
					etPassword.requestFocus();
					etPassword.requestFocusFromTouch();
				}else if(etCheckcode.getText().toString().isEmpty()){
					Toast.makeText(RegisterActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
				}else if(!etCheckcode.getText().toString().equals(m_strCheckCode)){
					Toast.makeText(RegisterActivity.this, "短信验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
					etCheckcode.setText("");
				}else {
					Register();
				}
			}
		});
		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
	}

	/**
	 * The first call starts the timer; later calls only clear isPause and disable the button, so
	 * the parked task resumes from the count that updateTextView reset. The request runs on a new
	 * thread, and an exception sends "" so the dialog is still dismissed.
	 */
	private void GetCheckcode() {
		if (!dlg_wait.isShowing()) {
			dlg_wait.show();
		}
		if(isStop)
		{
			isStop = false;
			startTimer();
		}else{
			isPause = false;
			btn_checkcode.setEnabled(false);// 设置不可点击
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = Operation.requestByHttpGetCheckcode(etUser.getText().toString());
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
	 * When the network check fails, the user only sees a toast; no dialog is shown and no request
	 * is made.
	 */
	private void Register() {
		if (!Operation.checkNetWorkStatus(RegisterActivity.this)) {
			Toast.makeText(RegisterActivity.this, "网络不给力呀亲~", Toast.LENGTH_LONG)
					.show();
		} else {
			if (!dlg_wait.isShowing()) {
				dlg_wait.show();
			}
			new Thread(new Runnable() {
				@Override
				@SuppressLint("HandlerLeak")
				public void run() {
					try {
						String result = Operation.requestByHttpGetRegister(etUser.getText().toString(),etPassword.getText().toString(),etCheckcode.getText().toString());
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = result;
						handler2.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler2.sendMessage(handler2.obtainMessage(0, ""));
					}
				}
			}).start();
		}
	}
	/**
	 * When body is JSON null, getString returns the text "null", so code keeps "0"; otherwise body
	 * is parsed again as an object holding "code".
	 */
	public Map<String, String> getJSON(String json)throws Exception{
		JSONObject item = new JSONObject(json);
		String status=item.getString("errorCode");			//错误码
		String errorMsg=item.getString("errorMsg");		//错误描述
		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);
		String body=item.getString("body");
		String code="0";
		if(!"null".equals(body)){
			code=(new JSONObject(body)).getString("code");
		}
		map.put("code", code);
		return map;
	}
	/**
	 * Reads only errorCode and errorMsg; a missing key throws JSONException to the caller, which
	 * handler2 turns into the no-response toast.
	 */
	public Map<String, String> getJSONRegister(String json)throws Exception{
		JSONObject item = new JSONObject(json);
		String status=item.getString("errorCode");			//错误码
		String errorMsg=item.getString("errorMsg");		//错误描述
		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);
		return map;
	}
	@Override
	protected void onDestroy()
	{
		// Stops the timer first so its thread does not keep posting ticks after the activity is
		// gone.
		stopTimer();
		super.onDestroy();
	}
}
