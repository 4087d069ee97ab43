/*
 * Password reset screen. The user enters an 11-digit phone number and requests an SMS code, then
 * types the new password twice plus the code and submits. Both network calls run on background
 * threads and post the raw response text to handler1 (reset) or handler2 (code request). Each
 * handler parses it with getJSON, dismisses the loading dialog and toasts errorMsg. A Timer ticks
 * once a second through mHandler into updateTextView, which counts down on the code button and
 * keeps it disabled until the count runs out. After a successful reset the login status is cleared
 * and LoginActivity is opened.
 */
package com.dalravia.slk.SmartPark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.dalravia.util.T;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindPasswordActivity extends Activity {

	private static final int UPDATE_TEXTVIEW = 0;
	/**
	 * These scheduling values and count are static, so every instance of this activity shares
	 * them.
	 */
	private static int delay = 0;
	private static int period = 1 * 1000; // 1sec.
	private static int count = 0;

	LoadingDialog dlg_wait;

	EditText etUser;
	EditText etPassword;
	EditText etPassword2;
	EditText etCheckCode;

	Button btn_checkcode = null;

	/**
	 * Code returned by the server in the code-request response. The submit button compares the
	 * typed code with it locally before calling the server.
	 */
	protected String m_strCheckCode = "";

	private Timer mTimer = null; // 定时器
	private TimerTask mTimerTask = null; // 定时任务器
	private Handler mHandler = null; // 刷新界面
	/**
	 * While true, the timer task sleeps in a loop, which blocks further ticks. Clearing it lets
	 * the countdown resume.
	 */
	private boolean isPause = false; // 暂停
	/**
	 * True until the first code request starts the timer. stopTimer does not set it back, so later
	 * requests only resume the existing task.
	 */
	private boolean isStop = true; // 停止
	private int WAIT_TIME = 30;

	/**
	 * msg.obj is the response text, or "" when the request threw. An empty string fails to parse,
	 * leaving mapResult null and giving the no-response toast. An errorCode of "1" means the reset
	 * succeeded.
	 */
	Handler handler1 = new Handler() {
		@Override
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
				Toast.makeText(FindPasswordActivity.this,
						mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT)
						.show();

				// On success, nLoginStatus is set to 0 and this screen closes before the login
				// screen starts, so returning from login does not come back here.
				if (mapResult.get("errorCode").equals("1")) {

					T.currPerson.nLoginStatus = 0;

					FindPasswordActivity.this.finish();
					Toast.makeText(FindPasswordActivity.this, "修改成功，请重新登录",
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setClass(FindPasswordActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			} else {
				Toast.makeText(FindPasswordActivity.this, "服务器暂时无响应，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler() {
		@Override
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
				Toast.makeText(FindPasswordActivity.this,
						mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT)
						.show();

				if (mapResult.get("errorCode").equals("1")) {
					// Saved only when errorCode is "1"; otherwise any earlier code is kept.
					m_strCheckCode = mapResult.get("code");
				}

			} else {
				Toast.makeText(FindPasswordActivity.this, "服务器暂时无响应，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 开始计时
	 */
	private void startTimer() {
		// count starts at 30. Because delay is 0, the first tick runs at once and shows
		// "重新发送(29)".
		count = WAIT_TIME;
		btn_checkcode.setEnabled(false);

		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			// Each run posts one tick, then loops on one-second sleeps while isPause is set. The
			// Timer thread is therefore held and no later tick fires until isPause is cleared.
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					sendMessage(UPDATE_TEXTVIEW);
					while (true) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						if (isPause) {
							continue;
						} else {
							break;
						}
					}
				}
			};
		}

		// schedule uses fixed delay, so after a paused run returns, the next tick follows one
		// period later.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, delay, period);
	}

	/**
	 * 停止计时
	 */
	private void stopTimer() {
		// Both are nulled so a later startTimer would build a fresh Timer, which is required
		// because a cancelled Timer cannot schedule again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		isPause = false;
		count = WAIT_TIME;
	}

	/**
	 * 发送消息
	 */
	public void sendMessage(int id) {
		if (mHandler != null) {
			Message message = Message.obtain(mHandler, id);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 刷新界面
	 */
	protected void updateTextView() {
		// Trace: the tick that takes count from 0 to -1 sets isPause, re-enables the button,
		// restores its label and resets count to 30. The button therefore shows 29 down to 0
		// before the resend label returns.
		--count;

		if (count < 0) {
			isPause = true;
			btn_checkcode.setEnabled(true);
			btn_checkcode.setText("获取短信验证码");
			count = WAIT_TIME;
		} else {
			String strCount = String.format("重新发送(%d)", count);
			btn_checkcode.setText(strCount);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);

		initControls();

		// Created after initControls. Until then sendMessage drops ticks because mHandler is null.
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_TEXTVIEW:
					updateTextView();
					break;
				default:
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
		etCheckCode = (EditText) findViewById(R.id.et_checkcode);

		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);

		// <!-- 获取短信验证码 -->
		btn_checkcode = (Button) findViewById(R.id.btn_get_checkcode);
		btn_checkcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only the length of the phone number is checked, not its characters.
				if (etUser.getText().toString().length() == 11) {

					isPause = false;

					GetCheckcode();

				} else {
					Toast.makeText(FindPasswordActivity.this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// <!-- 找回密码 -->
		Button btn_register = (Button) findViewById(R.id.btn_findpassword);
		btn_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checks run in order: password present, both entries match, code present, code
				// equal to m_strCheckCode. The first failure stops the chain.
				if (etPassword.getText().toString().isEmpty()) {

					Toast.makeText(FindPasswordActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();

				} else if (!etPassword.getText().toString()
						.equals(etPassword2.getText().toString())) {

					Toast.makeText(FindPasswordActivity.this,
							"两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();

					etPassword.setText("");
					etPassword2.setText("");

					etPassword.setFocusable(true);
					etPassword.setFocusableInTouchMode(true);
					etPassword.requestFocus();
					etPassword.requestFocusFromTouch();

				} else if (etCheckCode.getText().toString().isEmpty()) {

					Toast.makeText(FindPasswordActivity.this, "请输入短信验证码",
							Toast.LENGTH_SHORT).show();

				} else if (!etCheckCode.getText().toString()
						.equals(m_strCheckCode)) {

					Toast.makeText(FindPasswordActivity.this, "短信验证码不正确，请重新输入",
							Toast.LENGTH_SHORT).show();

					etCheckCode.setText("");

				} else {

					findPassword();
				}

			}
		});

		// <!-- 返回键 -->
		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findPassword() {

		if (Operation.checkNetWorkStatus(this) == false) {

			Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();

		} else {

			if (!dlg_wait.isShowing()) {
				dlg_wait.show();
			}

			new Thread(new Runnable() {
				@Override
				public void run() {

					String result = null;
					try {
						String newPass = etPassword.getText().toString();
						String tel = etUser.getText().toString();
						String checkcode = etCheckCode.getText().toString();

						// The first two arguments are the literal text "null"; the server is
						// identified by the phone number and SMS code.
						result = Operation.requestByHttpGetChangePassword(
								"null", "null", newPass, tel, checkcode);

						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = result;

						handler1.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						// An empty-string payload routes failures through the same parse-and-toast
						// path in handler1.
						handler1.sendMessage(handler1.obtainMessage(0, ""));
					}

				}
			}).start();
		}
	}

	/** 解析JSON：errorCode errorMsg body */
	public Map<String, String> getJSON(String json) throws Exception {
		// getString throws when errorCode or errorMsg is missing, and the handlers then treat the
		// response as no reply. body is optional: if it is absent, the text "null" skips parsing.
		// If it is present, it must be JSON holding "code", for example {"code":"1234"}.
		JSONObject item = new JSONObject(json);

		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		// body 是否存在
		String body = "null";
		try {

			body = item.getString("body");

		} catch (Exception e) {

		}

		if (!"null".equals(body)) {
			JSONObject item2 = new JSONObject(body);
			String code = item2.getString("code");
			map.put("code", code);
		}

		return map;
	}

	private void GetCheckcode() {

		if (Operation.checkNetWorkStatus(this) == false) {

			Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();

		} else {

			if (!dlg_wait.isShowing()) {
				dlg_wait.show();
			}

			// The first request starts the timer. Later requests clear isPause so the blocked task
			// continues, and disable the button again.
			if (isStop) {
				isStop = false;
				startTimer();
			} else {
				isPause = false;
				btn_checkcode.setEnabled(false);
			}

			new Thread(new Runnable() {
				@Override
				public void run() {

					String result = null;
					try {

						result = Operation.requestByHttpGetCheckcode(etUser
								.getText().toString());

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

	@Override
	protected void onDestroy() {
		// Cancels the Timer so its thread does not keep posting ticks after the activity is
		// destroyed.
		stopTimer();
		super.onDestroy();
	}
}
