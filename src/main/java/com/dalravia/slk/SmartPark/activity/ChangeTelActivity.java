/*
 * Lets the signed-in user replace their phone number. OK shows the loading dialog and sends the
 * user ID and the new number on a worker thread. handler1 parses the reply on the UI thread, and
 * on errorCode "1" it stores the new number in T.currPerson.strTel and closes the screen.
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
import com.dalravia.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChangeTelActivity extends Activity 
{
	EditText etOldTel;
	EditText etNewTel;
	LoadingDialog dlg_wait;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_tel);
		initControls();
		
		ExitManager.getInstance().addActivity(this);
	}
	
	
	private void initControls()
	{
		etOldTel = (EditText)findViewById(R.id.et_old_tel);
		etNewTel = (EditText)findViewById(R.id.et_new_tel);		
		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);
		
		Button btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				changeTel();
			}
		});
		
		ImageView btn_back = (ImageView)findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeTelActivity.this.finish();
			}
		});
	}
	
	private void changeTel()
	{		
		// The dialog is shown only if it is not already up, but each press still starts a new
		// request thread.
		if(!dlg_wait.isShowing())
		{
			dlg_wait.show();
		}
		
		new Thread(new Runnable() {
			String strResult;
			
			public void run() 
			{
				try 
				{
					// The new number is read on the worker thread, at the moment the request is
					// built.
					strResult = Operation.requestByHttpGetChangeTel(T.currPerson.strUserID, etNewTel.getText().toString());
					
					Message msg = new Message();
					msg.arg1 = 1;
			        msg.obj = strResult;
			        handler1.sendMessage(msg);
			        
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// The empty string fails JSON parsing in handler1, which then shows the
					// no-response toast.
					handler1.sendMessage(handler1.obtainMessage(0, ""));
				}
			}
		}).start();

	}
	Handler handler1=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try 
			{
				// getJSON throws on text that is not JSON or lacks errorCode or errorMsg, leaving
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
				Toast.makeText(ChangeTelActivity.this, mapResult.get("errorMsg").toString(), 
									Toast.LENGTH_SHORT).show();
				if(mapResult.get("errorCode").equals("1"))
				{
					//修改成功，更新当前用户的手机号
					T.currPerson.strTel = etNewTel.getText().toString();
					ChangeTelActivity.this.finish();
				}				
			}
			else
			{
				Toast.makeText(ChangeTelActivity.this, "服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		    super.handleMessage(msg);
		    }
	    };
    
	/**
	 * Only errorCode and errorMsg are read; any other keys in the reply are ignored.
	 */
	public Map<String,String> getJSON(String json)throws Exception{
		
        JSONObject item = new JSONObject(json);
        String status = item.getString("errorCode");
        String errorMsg =item.getString("errorMsg");
        
        Map<String,String> map=new HashMap<String,String>();
        map.put("errorCode",status);
        map.put("errorMsg",errorMsg);
		return map;
	}
	    
}
