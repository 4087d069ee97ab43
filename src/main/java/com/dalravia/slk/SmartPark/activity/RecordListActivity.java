/*
 * Loads the current user's transaction records one page at a time and appends them to a
 * pull-to-refresh list. getPayRecord raises the page counter and fetches that page on a worker
 * thread. handler1 gets the raw reply back on the main thread. getJSON fills m_mapResult,
 * m_nRecordTotal and m_recordList from it, and initList then adds m_recordList to listItem and
 * rebinds the ListView. The page counter, the total and listItem persist across loads, so each new
 * page builds on the rows gathered before it.
 */
package com.dalravia.slk.SmartPark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.adapter.PayListAdapter;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.slk.SmartPark.view.PullToRefreshLayout;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordListActivity extends Activity {
	
	LoadingDialog  dlg_wait;
	private static final int PER_PAGE_NO = 10;  // 每页记录个数
	protected int  m_nCurPageNo = 0;  // 当前页号
	
	/**
	 * Total record count reported by the server. getJSON overwrites it on every successful parse,
	 * and initList compares the loaded row count against it.
	 */
	private Integer m_nRecordTotal = 0;
	
	Map<String, String>        m_mapResult = null;  
	/**
	 * Rows of the page most recently parsed by getJSON. initList reads it only after a reply with
	 * errorCode "1".
	 */
	List<Map<String, String>>  m_recordList = null;
	
	private PullToRefreshLayout ptrl;
	ListView list = null;
	/**
	 * Every row loaded so far, across all pages. Entries are only appended, never cleared, so the
	 * list grows page by page.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		initControls();
        // Loads page 1 straight away, since m_nCurPageNo starts at 0 and getPayRecord increments
        // it first.
        getPayRecord();
        ExitManager.getInstance().addActivity(this);
	}
	
	private void initControls() {
  	    ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            	// Pull-down does not refetch anything; it only closes the refresh header.
            	pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            	// Pull-up loads the next page. The footer is closed at once, before the background
            	// request returns.
            	getPayRecord();
            	pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
		});
        list = (ListView)findViewById(R.id.content_view);
        
        dlg_wait = new LoadingDialog(this);
        dlg_wait.setCanceledOnTouchOutside(false);
        
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_record_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	String strTmp = msg.obj.toString();
	        try {
				m_mapResult = getJSON(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
				m_mapResult = null;
			}
	        
			// The dialog is closed whether or not parsing succeeded, so a bad reply does not leave
			// it blocking the screen.
			if (dlg_wait.isShowing())
				dlg_wait.dismiss();
			
	    	if (m_mapResult != null) {
	    		// Any parsed reply shows the server's errorMsg, even on success; only errorCode
	    		// "1" goes on to add rows.
	    		Toast.makeText(RecordListActivity.this, m_mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
		    	if (m_mapResult.get("errorCode").equals("1"))
		    	{
		    		initList();
		    	}
		    }	        
	        super.handleMessage(msg);
	    }
    };

	private void getPayRecord() {
		boolean bRet = Operation.checkNetWorkStatus(this);
		if (!bRet) {
			Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();
		}
		else {
			// The page number goes up before the request, so the first call asks for page 1. With
			// no network, or when the request throws, it stays the same.
			m_nCurPageNo ++;
			
			if (!dlg_wait.isShowing())
				dlg_wait.show();
	    	
	    	new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    // Runs off the main thread and reads m_nCurPageNo at that moment; the
	                    // reply text is handed to handler1 instead of touching views here.
	                    String result = Operation.requestByHttpGetPayRecord(T.currPerson.strUserID, String.valueOf(m_nCurPageNo));
	                	Message msg = new Message();
	                    msg.arg1 = 1;
	                    msg.obj = result;
	                    handler1.sendMessage(msg);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    // Undoes the increment so the next pull-up asks for the same page again.
	                    m_nCurPageNo --;
	                    handler1.sendMessage(handler1.obtainMessage(0, ""));
	                }
	            }
	        }).start();		        
		}
	}
	
  	// 解析JSON数据
  	public Map<String, String> getJSON(String json) throws Exception { 
  		// The reply needs errorCode, errorMsg and body. The body is parsed again as an object
  		// holding total and transactionRecordses. A missing key or a non-numeric total throws, and
  		// handler1 treats that as no result.
  		final JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		String body = item.getString("body");
			
		Map<String,String> map = new HashMap<String,String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);
		
		final JSONObject subitem = new JSONObject(body);
	    String total = subitem.getString("total");
	    map.put("total", total);
	    // Side effect: the total is stored on the activity as well as put in the returned map.
	    m_nRecordTotal = Integer.valueOf(total);
	    
	    String recordSet = subitem.getString("transactionRecordses");
	    m_recordList = getJSONArray(recordSet);
			
		return map;
	}
  	
  	// 解析消费记录，对应 transactionRecordses 字段
  	public static List<Map<String, String>> getJSONArray(String json) throws Exception
    {
      // Every record must have all eight fields. One missing field throws and discards the whole
      // page. An empty array gives an empty list.
      List<Map<String, String>> list = new ArrayList<Map<String, String>>();
      final JSONArray jsonArray = new JSONArray(json);
      for (int i = 0; i < jsonArray.length(); i++)
      {
        final JSONObject item = jsonArray.getJSONObject(i);
        String id = item.getString("id");
        String payTime = item.getString("payTime");
        String payType = item.getString("payType");
        String payNum = item.getString("payNum");
        String icLicense = item.getString("icLicense");
        String parkingName = item.getString("parkingName");
        String payArea = item.getString("payArea");
		String type = item.getString("type");
        
        final Map<String,String> map = new HashMap<String,String>();
        map.put("id", id);
        map.put("payTime", payTime);
        map.put("payType", payType);
        map.put("payNum", payNum);
        // The icLicense value is stored under the key "carNo", which initList reads.
        map.put("carNo", icLicense);
        map.put("parkingName", parkingName);
        map.put("payArea", payArea);
		map.put("type", type);
		
		list.add(map);
      }
        
      return list;
    }
    
    /**
     * 填充列表
     */
	private void initList() {
		// Copies the six displayed fields into positional keys Item1 to Item6 for PayListAdapter,
		// and appends them after the rows of earlier pages.
		for (int i = 0; i < m_recordList.size(); i ++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Map<String, String> record = m_recordList.get(i);
			
			map.put("Item1", record.get("payTime"));
			map.put("Item2", record.get("carNo"));
			map.put("Item3", record.get("parkingName"));
			map.put("Item4", record.get("payNum"));
			map.put("Item5", record.get("payType"));
			map.put("Item6", record.get("type"));
			
			listItem.add(map);
		}
          
		// A new adapter over the whole of listItem is set on each load, so the list redraws from
		// scratch.
		list.setAdapter(new PayListAdapter(RecordListActivity.this, listItem));

		// Page 1 scrolls to the top; later pages jump to the last row, the newest loaded.
		if (m_nCurPageNo == 1)
			list.setSelection(0);
		else
			list.setSelection(listItem.size()-1);
		
		// Only an empty list shows the no-records panel. Example: total 25 with 10 rows loaded
		// shows "loaded 10 of 25"; once 25 or more rows are loaded, it shows that all 25 are
		// loaded.
		if (listItem.size() == 0) {
			LinearLayout ly = (LinearLayout)findViewById(R.id.ly_record_pay_nonerecord);
			ly.setVisibility(View.VISIBLE);
		}
		else if (listItem.size() >= m_nRecordTotal)
		{
			Toast.makeText(RecordListActivity.this, String.format("%d条记录，已全部加载完成", m_nRecordTotal), Toast.LENGTH_SHORT).show();	
		}
		else
		{
			String str = String.format("当前加载%d,总共%d条记录", listItem.size(), m_nRecordTotal);
			Toast.makeText(RecordListActivity.this, str, Toast.LENGTH_SHORT).show();	
			
		}
	}
}
