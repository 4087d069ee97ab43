/*
 * Android screen that looks up the parking fee owed for a plate and passes it to FeeDetailActivity
 * for payment. onCreate sends the user to CarListActivity when the shared T.currPerson has no
 * bound cars. When cars exist, onResume queries the selected car each time the screen is shown.
 * getPayInfo runs the HTTP request on a worker thread and posts the raw reply to handler1, which
 * parses it with getJSON and fills the views, m_strMoney, m_strToast and T.currPerson.strKey. The
 * pay button reads that state, while the other-plate button and the plate popup start new queries,
 * each with a fresh value from T.getOutTradeNo().
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.adapter.GroupAdapter;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FeeActivity extends Activity{
	protected static final String NAME = "停车联网平台停车缴费";

	/**
	 * Amount from the last query, kept as the server's string; the pay button compares it with "0"
	 * by exact string and then shows m_strToast instead of paying.
	 */
	protected String m_strMoney = "0";
	/**
	 * Reason shown by the pay button when there is nothing to pay; handler1 overwrites it only for
	 * a nonzero result code, so otherwise it keeps the previous query's text.
	 */
	protected String m_strToast = "查不到记录";
	protected static final String CALLBACKURL = null;
	private TextView tvParkName;
	private TextView tvCarNo;
	private TextView tvTimeIn;
	private TextView tvTimeTotal;
	private TextView tvMoney;
	private EditText etOther;
	private LinearLayout lyMoreCar;
	private List<String> listCarno;
	private PopupWindow popupWindow;
	private ListView lv_group;
	private View view;
	/**
	 * Created in onResume, and getPayInfo and handler1 both use it, so neither may run before
	 * onResume.
	 */
	LoadingDialog dlg_wait;//This is loading dialog.

	/**
	 * Replaced before every query and sent both with the request and to FeeDetailActivity, so the
	 * order paid is the one last queried.
	 */
	String m_strOrderID;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee);
		//如果用户没有绑定车牌，则直接跳转至绑定车牌界面
		if(T.currPerson.Cars.size()<=0){
			Intent intent=new Intent();
			intent.setClass(this, CarListActivity.class);
			startActivity(intent);
			Toast.makeText(this, "请先绑定车牌号码，再订购商品", Toast.LENGTH_SHORT).show();
		}else{
			ExitManager.getInstance().addActivity(this);
		}
	}
	@Override  
	protected void onResume(){
		super.onResume();
		//已绑定车牌时查询当前车辆的缴费信息
		if(T.currPerson.Cars.size()>0){
			// nCurrCar must be a valid index into Cars.
			String strCarno=T.currPerson.Cars.get(T.currPerson.nCurrCar).strCarNum;
			m_strOrderID=T.getOutTradeNo();
			// onResume runs again on every return to this screen, so each return makes a new
			// dialog, a new order value and a new query.
			dlg_wait=new LoadingDialog(this);
			dlg_wait.setCanceledOnTouchOutside(false);
			getPayInfo(strCarno,m_strOrderID);
			// Calling this after getPayInfo is fine: handler1 runs on this same main thread, so it
			// cannot handle the reply before onResume returns and the views are found.
			initControls();
		}
	}
	/**
	 * 从其他界面跳转过来时，在onRestart()查看车牌数量，如果没有车牌信息则关闭本Activity；
	 * 反之onRestart()不作什么操作。
	 **/
	@Override
	protected void onRestart() {  
		super.onRestart();
		if(T.currPerson.Cars.size()<=0){
			finish();
		}
	}

	/**
	 * Builds the local time in the given pattern, directly followed by a random UUID string.
	 */
	private String getOrderID(){
		String uuid = UUID.randomUUID().toString();//交易号
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
		String date = sDateFormat.format(new Date());
		return date+uuid;
	}
	/**
	 * The selected spinner texts start as each spinner's first item and follow later selections;
	 * they prefix a plate typed into etOther.
	 */
	Spinner spColor=null;
	Spinner spProvin=null;
	String m_strColor=null;
	String m_strProvin=null;
	private void initControls(){
		tvParkName=(TextView) findViewById(R.id.tv_fee_park_name);
		tvCarNo=(TextView) findViewById(R.id.tv_fee_carno);
		tvTimeIn=(TextView) findViewById(R.id.tv_fee_time_in);
		tvTimeTotal=(TextView) findViewById(R.id.tv_fee_time_sum);
		tvMoney=(TextView) findViewById(R.id.tv_fee_money);
		etOther=(EditText) findViewById(R.id.et_fee_other);
		// Moves initial focus onto the plate text instead of the input field.
		tvCarNo.setFocusable(true);
		tvCarNo.setFocusableInTouchMode(true);
		tvCarNo.requestFocus();
		tvCarNo.requestFocusFromTouch();

		spColor=(Spinner) super.findViewById(R.id.spinner_color);
		m_strColor=spColor.getItemAtPosition(0).toString();//颜色  
		spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				m_strColor=parent.getItemAtPosition(position).toString();//颜色              
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}  
		});       
		spProvin=(Spinner) super.findViewById(R.id.spinner_provin);
		m_strProvin=spProvin.getItemAtPosition(0).toString();//省份  
		spProvin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				m_strProvin=parent.getItemAtPosition(position).toString();//省份              
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}  
		});
		if(T.currPerson.Cars.size()>0){
			tvCarNo.setText(T.currPerson.Cars.get(T.currPerson.nCurrCar).strCarNum);
			// Keeps the shared current car in step with the plate shown.
			T.currCar.strCarNum=tvCarNo.getText().toString();
		}
		lyMoreCar=(LinearLayout)findViewById(R.id.ly_fee_more_car);
		lyMoreCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt on every click; the popup's adapter is built only at the first show, but
				// item clicks read this field, so they use the latest list.
				listCarno=new ArrayList<String>();
				for(int i=0;i<T.currPerson.Cars.size();i++){
					listCarno.add(T.currPerson.Cars.get(i).strCarNum);
				}
				showPopWin(v, listCarno);
			}
		});
		Button btn_fee_other=(Button)findViewById(R.id.btn_fee_other);
		btn_fee_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly six characters are required, and they are uppercased and prefixed, e.g.
				// "a12345" becomes colour + province + "A12345".
				if(etOther.getText().toString().length()!=6){
					Toast.makeText(FeeActivity.this, "请填写正确的车牌号码", Toast.LENGTH_SHORT).show();
				}else{
					String strCarNo=m_strColor+m_strProvin+etOther.getText().toString().toUpperCase();
					T.currCar.strCarNum=strCarNo;
					m_strOrderID=T.getOutTradeNo();
					getPayInfo(strCarNo,m_strOrderID);
				}
			}
		});
		Button btn_fee=(Button)findViewById(R.id.btn_fee_pay);
		btn_fee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("0".equals(m_strMoney)){
					Toast.makeText(FeeActivity.this, m_strToast, Toast.LENGTH_SHORT).show();
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("name", NAME);
					// strKey comes from the "key" field of the last successful reply, set in
					// handler1.
					bundle.putString("body", T.currPerson.strKey);
					bundle.putString("money", m_strMoney);
					bundle.putString("payfor", "2");
					bundle.putString("orderid", m_strOrderID);
					Intent intent=new Intent();
					intent.setClass(FeeActivity.this, FeeDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		ImageView btn_back=(ImageView)findViewById(R.id.iv_fee_back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 获得停车缴费信息
	 **/
	void getPayInfo(final String strCarno,final String strOrderID){
		// When offline, no dialog or thread starts and all state is left as it was.
		if(!Operation.checkNetWorkStatus(this)){
			Toast.makeText(this,"网络不给力呀亲~", Toast.LENGTH_LONG).show();
		}else {
			// Repeated queries share the one dialog instead of stacking new ones.
			if(!dlg_wait.isShowing()){
				dlg_wait.show();
			}
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {    
						// The network call stays off the main thread; the reply and the plate it
						// was for travel to handler1 in the Message.
						String result = Operation.requestByHttpGetPayInfo(strCarno,strOrderID,T.currPerson.strUserID);
						Message msg=new Message();
						msg.arg1=1;
						msg.obj=result;
						msg.getData().putString("carno",strCarno);
						handler1.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// An empty string makes getJSON throw, so handler1 takes its "no response"
						// branch; this message carries no "carno" data.
						handler1.sendMessage(handler1.obtainMessage(0, ""));
					}  
				}

			}).start();
		}    
	}

	/**
	 * Runs on the main thread, so it may touch views. The wait dialog is closed before any result
	 * is shown. If parsing fails (a failed request sends ""), the map stays null, the amount is
	 * cleared so the pay button starts no payment, and a toast says the server did not answer.
	 */
	Handler handler1=new Handler(){                    
		public void handleMessage(Message msg){ 
			String strTmp=msg.obj.toString();
			Map<String,String> mapResult = null;
			try {
				mapResult =getJSON(strTmp);//解析包体  
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(dlg_wait.isShowing()){
				dlg_wait.dismiss();
			}
			if(mapResult != null){
				// "1" marks success. A nonzero result shows a reason, yet the amount fields below
				// are still applied; an unlisted code keeps the default "查不到记录".
				if(mapResult.get("errorCode").equals("1")){
					int nResult=Integer.valueOf(mapResult.get("result"));
					if(nResult!=0){
						String strToast="查不到记录";
						switch(nResult){
						case 1:strToast="此车辆已包月，无需缴费";
							break;
						case 2:strToast="此车辆不在ETC-P停车场内";
							break;
						case -1:strToast="停车小于15分钟，无需缴费";
							break;
						case 3:strToast="请求超时，请检查网络连接";
							break;
						}
						m_strToast=strToast;
						Toast.makeText(FeeActivity.this, strToast, Toast.LENGTH_SHORT).show();
					}
					String strMoney=mapResult.get("money");
					// A JSON null payment reaches here as the string "null" from getString. That
					// case shows zeros and clears m_strMoney, so the pay button shows the reason.
					if("null".equals(strMoney)){
						tvMoney.setText("0");
						m_strMoney="0";
						tvCarNo.setText("暂无数据");
						tvTimeIn.setText("0");
						tvTimeTotal.setText("0");
					}else{
						tvMoney.setText(strMoney);//支付金额
						m_strMoney=strMoney;
						String strParkName=mapResult.get("parkName");
						tvParkName.setText(strParkName);
						// The plate this answer was queried for: T.currCar may have changed since.
						String strCarno=msg.getData().getString("carno");
						tvCarNo.setText(strCarno);
						String strTimeIn=mapResult.get("timeIn");
						tvTimeIn.setText(strTimeIn);
						String strTimeOut=mapResult.get("timeOut");
						// Both times must match this 24-hour pattern, or parsing fails and the
						// duration stays empty.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String strIn=strTimeIn,strOut=strTimeOut;
						String strTimeTotal="";
						try {        
							Date date1=sdf.parse(strIn);
							long diff=sdf.parse(strOut).getTime()-date1.getTime();
							// Splits the millisecond gap into whole days, hours and minutes,
							// dropping seconds, e.g. 93,900,000 ms gives 1 day, remainder
							// 7,500,000 gives 2 hours, remainder 300,000 gives 5 minutes, shown as
							// "1天2小时5分"; days appear only when above zero.
							long days=diff/(1000 *60 *60 *24);
							long hours=(diff-days*(1000* 60 *60 *24))/(1000*60*60);
							long minutes=(diff-days*(1000* 60 *60 *24)-hours*(1000*60*60))/(1000*60);
							if(days>0)strTimeTotal+=days+"天";
							strTimeTotal+=hours+"小时"+minutes+"分";
						} catch (ParseException e) {
							e.printStackTrace();

						}    
						tvTimeTotal.setText(strTimeTotal);
						// Saved for the pay button, which sends it as "body".
						T.currPerson.strKey=mapResult.get("key");
					}
				}else{
					Toast.makeText(FeeActivity.this, mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				}
			}else{
				m_strMoney="0";
				Toast.makeText(FeeActivity.this, "服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 解析响应json
	 **/
	public Map<String,String> getJSON(String json) throws Exception{        
		// Every key, including the body fields, must be present, since getString throws on a
		// missing key; any such failure makes handler1 treat the reply as no response, even for an
		// error reply. "body" is itself a JSON string and is parsed a second time. Server names
		// are renamed: intime to timeIn, paytime to timeOut, payment to money.
		JSONObject item=new JSONObject(json);        
		String status=item.getString("errorCode");            
		String errorMsg=item.getString("errorMsg");            
		String body=item.getString("body");
		Map<String,String> map = new HashMap<String,String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);
		JSONObject subitem=new JSONObject(body);       	
		String intime=subitem.getString("intime");            
		String paytime=subitem.getString("paytime");            
		String payment=subitem.getString("payment");    
		String result=subitem.getString("result");  
		String parkName=subitem.getString("parkName");    
		String key=subitem.getString("key");    
		map.put("timeIn", intime);
		map.put("timeOut", paytime);
		map.put("money", payment);
		map.put("result", result);
		map.put("parkName", parkName);
		map.put("key", key);
		return map;
	}

	private void showPopWin(View parent,List<String> listCarNo) {  
		// Window, view and adapter are built once with the list given at the first call; later
		// calls reuse them.
		if (popupWindow == null) {  
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
			view = layoutInflater.inflate(R.layout.group_list, null);  
			lv_group = (ListView) view.findViewById(R.id.lvGroup);  

			GroupAdapter groupAdapter = new GroupAdapter(this,listCarNo);
			lv_group.setAdapter(groupAdapter);
			//代码决定窗口的大小
			popupWindow = new PopupWindow(view, 400, 500);//设置车牌弹出框的大小  
		}  
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());     
		//计算弹出框的左右坐标。偏移控件的位置
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);  
		// Horizontal offset from the screen's centre, e.g. on a 1080-pixel-wide screen: 540 − 200
		// − 50 = 290, then 120 more is added below, so the popup opens 410 pixels right of the
		// anchor's left edge and 15 pixels up.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2  
				- popupWindow.getWidth() / 2 - 50;  

		popupWindow.showAsDropDown(parent, xPos+120, -15);  

		// Set again on every show. Picking a plate updates the shared current car, takes a new
		// order value, starts a query and closes the popup.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {  
				String strCarno=listCarno.get(position).toString();
				tvCarNo.setText(strCarno);
				T.currCar.strCarNum=strCarno;
				m_strOrderID=T.getOutTradeNo();
				getPayInfo(strCarno,m_strOrderID);		
				if (popupWindow != null) {  
					popupWindow.dismiss();  
				}  
			}      
		});  
	}  
}
