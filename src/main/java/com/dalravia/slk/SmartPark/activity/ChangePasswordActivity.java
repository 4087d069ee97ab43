/*
 * Lets the signed-in user change their password after confirming an SMS code sent to
 * T.currPerson.strTel. The code button starts a countdown on itself and requests a code on a
 * worker thread; handler2 parses the reply on the UI thread and stores the code in m_strCheckCode.
 * OK compares the typed code with that stored value, and only on a match sends old password, new
 * password, phone and code on another worker thread, whose reply handler1 handles. The countdown
 * runs on a Timer whose task posts UPDATE_TEXTVIEW to mHandler, so every button change happens on
 * the UI thread, and onDestroy cancels that timer.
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

@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends Activity 
{
	EditText etOldPassword;
	EditText etNewPassword;
	EditText etCheckCode;
	LoadingDialog dlg_wait;
	Button btn_checkcode = null;
	/**
	 * Holds the code from the last successful code request; OK compares the typed code against it
	 * before any password request is sent.
	 */
	protected String m_strCheckCode = "";
	private static final int UPDATE_TEXTVIEW = 0;
	/**
	 * With delay 0 and period 1000 ms, the first tick fires at once and the rest follow about one
	 * second apart.
	 */
	private static int delay = 0;
	private static int period = 1000 * 1;
	/**
	 * Seconds left on the button; static, so every instance of this activity shares it.
	 */
	private static int count = 0;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Handler mHandler = null;
	/**
	 * While true, the timer task stays in its sleep loop and no further ticks reach the button;
	 * set when the countdown runs out, cleared by the next code request.
	 */
	private boolean isPause = false;
	/**
	 * True until the timer has been started once: the first code request starts it, and later
	 * requests only clear isPause.
	 */
	private boolean isStop = true;
	private int WAIT_TIME = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initControls();
		//这个mHandler是从TimerTask中获取消息通知UI更改的
		mHandler = new Handler()
		{
			public void handleMessage (Message msg)
			{//此方法在ui线程运行
				switch (msg.what)
				{
					case UPDATE_TEXTVIEW:
						updateTextView();
						break;
				}
			}
		};
		ExitManager.getInstance().addActivity(this);
	}
	
	
	private void initControls()
	{
		etOldPassword = (EditText)findViewById(R.id.et_old_password);
		etNewPassword = (EditText)findViewById(R.id.et_new_password);
		etCheckCode = (EditText)findViewById(R.id.et_checkcode);
		
		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);
		
		Button btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The check is done locally against the stored code, so a wrong code never reaches
				// the server.
				if(!etCheckCode.getText().toString().equals(m_strCheckCode))
				{
					Toast.makeText(ChangePasswordActivity.this, "短信验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
					etCheckCode.setText("");
				}
				else 
				{
					changePassword();
				}
			}
		});
		
		ImageView btn_back = (ImageView)findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePasswordActivity.this.finish();
			}
		});
		
		btn_checkcode = (Button)findViewById(R.id.btn_get_checkcode);
		btn_checkcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the length of the stored number is checked, and the number comes from
				// T.currPerson, not from a field on this screen.
				if(T.currPerson.strTel.length() == 11)
				{
					isPause = false;
					GetCheckcode();
				}
				else 
				{
					Toast.makeText(ChangePasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void changePassword()
	{
		boolean netStatus = Operation.checkNetWorkStatus(ChangePasswordActivity.this);
		if(!netStatus)
		{
			Toast.makeText(ChangePasswordActivity.this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();
		}		
		else 
		{
			if(!dlg_wait.isShowing())
			{
				dlg_wait.show();
			}
			
			// The fields are read and the request is made off the UI thread; the reply reaches
			// handler1, which runs on the main thread because it is created with the activity.
			new Thread(new Runnable() {
				String strResult;
				
				public void run() 
				{
					try 
					{
						String oldPass = etOldPassword.getText().toString();
						String newPass = etNewPassword.getText().toString();
						String tel = T.currPerson.strTel;
						String checkcode = etCheckCode.getText().toString();
						strResult = Operation.requestByHttpGetChangePassword(T.currPerson.strUserID, oldPass, newPass,tel,checkcode);
						
						Message msg = new Message();
						msg.arg1 = 1;
				        msg.obj = strResult;
				        handler1.sendMessage(msg);
				        
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// The empty string fails JSON parsing in handler1, so mapResult stays null
						// and the no-response toast is shown.
						handler1.sendMessage(handler1.obtainMessage(0, ""));
					}
				}
			}).start();
		}
	}
	Handler handler1=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try 
			{
				// getJSON throws if the text is not JSON or lacks errorCode or errorMsg, leaving
				// mapResult null.
				mapResult = getJSON(strTmp);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			if(dlg_wait.isShowing())
			{
				dlg_wait.dismiss();
			}
			//JSON数据的错误代码为1表示修改成功
			if(mapResult != null)
			{
				Toast.makeText(ChangePasswordActivity.this, mapResult.get("errorMsg").toString(), 
									Toast.LENGTH_SHORT).show();
				// On "1" the login status is reset to 0, this screen closes and the login screen
				// opens.
				if(mapResult.get("errorCode").equals("1"))
				{
					//修改成功，需要重新登录
					T.currPerson.nLoginStatus = 0;
					ChangePasswordActivity.this.finish();
					Toast.makeText(ChangePasswordActivity.this, "修改成功，请重新登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(ChangePasswordActivity.this, LoginActivity.class);
					ChangePasswordActivity.this.startActivity(intent);
				}				
			}
			else
			{
				Toast.makeText(ChangePasswordActivity.this, "服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		    super.handleMessage(msg);
		    }
	    };
    
	public Map<String,String> getJSON(String json)throws Exception{
		
        JSONObject item = new JSONObject(json);
        String status = item.getString("errorCode");
        String errorMsg =item.getString("errorMsg");
        
        Map<String,String> map=new HashMap<String,String>();
        map.put("errorCode",status);
        map.put("errorMsg",errorMsg);
		return map;
	}
	private void GetCheckcode()
	{
		boolean netStatus = Operation.checkNetWorkStatus(ChangePasswordActivity.this);
		if(!netStatus)
		{
			Toast.makeText(ChangePasswordActivity.this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();
		}		
		else 
		{
			if(!dlg_wait.isShowing())
			{
				dlg_wait.show();
			}
			//获取短信验证码，如果按钮是未开始或停止状态，则开始，否则时重新获取
			if(isStop)
			{
				isStop = false;
				startTimer();
			}
			else 
			{
				// count was already reset to WAIT_TIME when the last countdown ended, so clearing
				// isPause lets the parked task resume ticking from that value.
				isPause = false;
				btn_checkcode.setEnabled(false);
			}
			
			new Thread(new Runnable() {
				String strResult;
				
				public void run() 
				{
					try 
					{
						strResult = Operation.requestByHttpGetCheckcode(T.currPerson.strTel);
						
						Message msg = new Message();
						msg.arg1 = 1;
				        msg.obj = strResult;
				        handler2.sendMessage(msg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Same failure path as handler1: the empty text cannot be parsed and the
						// no-response toast is shown.
						handler2.sendMessage(handler2.obtainMessage(0, ""));
					}
				}
			}).start();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler2=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try 
			{
				mapResult = getJSONCheckCode(strTmp);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			if(dlg_wait.isShowing())
			{
				dlg_wait.dismiss();
			}
			//JSON数据的错误代码为1表示获取成功
			if(mapResult != null)
			{
				Toast.makeText(ChangePasswordActivity.this, mapResult.get("errorMsg").toString(), 
									Toast.LENGTH_SHORT).show();
				// When the reply's body was "null", the stored code is the default "0".
				if(mapResult.get("errorCode").equals("1"))
				{
					//获取验证码成功，保存验证码
					m_strCheckCode = mapResult.get("code");
				}
			}
			else
			{
				Toast.makeText(ChangePasswordActivity.this, "服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			
		    super.handleMessage(msg);
	    }
    };
   
    /*
     * 更新UI的方法，必须在ui线程中运行，由mHandler接收TimerTask发来的消息后调用
     */
	protected void updateTextView() 
	{
		// Starting from WAIT_TIME 30, the first tick shows 29, the 30th shows 0, and the 31st
		// takes count to -1, which re-enables the button and resets count to 30.
		--count;
		//倒计时完，恢复按钮
		if (count<0 ) 
		{
			isPause = true;
			btn_checkcode.setEnabled(true);
			btn_checkcode.setText("获取短信验证码");
			count = WAIT_TIME;
		} 
		else 
		{
			String strCount = String.format("重新发送(%d)", count);
	        btn_checkcode.setText(strCount);
		}
	}

	/*
	 * 开始倒计时定时器
	 */
	private void startTimer() 
	{
		count = WAIT_TIME;
		btn_checkcode.setEnabled(false);
		
		// Both are created only when absent; stopTimer nulls them because a cancelled Timer or
		// TimerTask cannot be scheduled again.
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
					//此处运行UI更新函数即可
					sendMessage(UPDATE_TEXTVIEW);
					// While isPause is true, run never returns, which holds back every later run
					// on this Timer until a code request clears the flag; the sleep sets how often
					// the flag is re-checked.
					do
					{
						try 
						{
							Thread.sleep(1000);
						} 
						catch (InterruptedException e) 
						{
							
						}
					}while(isPause);
				}
			};
		}

		// schedule is fixed-delay, so time spent in the sleep loop pushes later ticks back instead
		// of letting them pile up.
		if (mTimer != null && mTimerTask != null )
			mTimer.schedule(mTimerTask, delay, period);
	}
	/*
	 * 更改定时器状态为停止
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
		// Clearing isPause after cancelling lets a task that is parked in its sleep loop return.
		isPause = false;
		count = WAIT_TIME;
	}
	/*
	 * 从TimerTask中把更新UI的消息传到主线程
	 */
	public void sendMessage(int id)
	{
		// Ticks are dropped if mHandler has not been created yet.
		if (mHandler != null)
		{
			Message message = Message.obtain(mHandler, id);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Reads errorCode, errorMsg and body; if body is anything other than the text "null", it must
	 * itself parse as JSON with a code key, or this throws and handler2 shows the no-response
	 * toast.
	 */
	public Map<String,String> getJSONCheckCode(String json)throws Exception{
		
        JSONObject item = new JSONObject(json);
        String status = item.getString("errorCode");
        String errorMsg =item.getString("errorMsg");
        String body = item.getString("body");
        Map<String,String> map=new HashMap<String,String>();
        map.put("errorCode",status);
        map.put("errorMsg",errorMsg);
        String code = "0";
        //body为空时验证码保持默认值
        if(!"null".equals(body))
        {
        	JSONObject item2 = new JSONObject(body);
            code= item2.getString("code");
        }
        map.put("code",code);
		return map;
	}

	@Override
	protected void onDestroy()
	{
		// Stops the timer thread so it no longer posts ticks for this activity's button after it
		// is destroyed.
		stopTimer();
		super.onDestroy();
	}
}
