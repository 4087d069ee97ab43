/*
 * Lets the user pick a parking spot for the current car, either typed in or read from a scanned QR
 * code, and keeps it in the shared T.currCar and T.currPerson state. initControls copies a saved
 * spot from T.currPerson into T.currCar and the m_ fields when one exists, then fills both edit
 * boxes. The scan button starts CaptureActivity, and onActivityResult parses its JSON through
 * getJSON and replaces the m_ fields when the key field matches. The OK button commits the m_
 * fields only when the position box is not empty, saves T.currPerson, and closes the page.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;
import com.dalravia.util.SaveAndReadObj;
import com.dalravia.util.T;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**停车场选择界面
 *
 */
public class ParkActivity extends Activity {
	private EditText etParkName,etParkNode;
	/**
	 * Holds the last parsed scan and is reset to null before each parse, so a failed parse leaves
	 * no values from an earlier scan.
	 */
	Map<String, String> mapResult = null;
	
	/**
	 * Pending selection, set from the saved profile or from a valid scan; it is written to
	 * T.currCar and T.currPerson only when OK is tapped.
	 */
	protected String m_ParkID;
	protected String m_ParkName;
	protected String m_Posid;
	protected String m_Location;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park);
		initControls();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
//		可手动输入或扫描二维码停车场的共享车位信息 Editext
		etParkName = (EditText) findViewById(R.id.et_park_parkname);
		etParkNode = (EditText) findViewById(R.id.et_park_position);

		// A non-null position description counts as a saved selection, so the saved park mode and
		// spot are restored and both boxes start with them.
		if (T.currPerson.strPosDescrib != null) {
			T.currMode = T.currPerson.nParkMode;
			T.currCar.strParkID = T.currPerson.strParkID;
			T.currCar.strParkName = T.currPerson.strParkName;
			T.currCar.strPosID = T.currPerson.strPosID;
			T.currCar.strPosDescrib = T.currPerson.strPosDescrib;

			m_ParkID = T.currCar.strParkID;
			m_ParkName = T.currCar.strParkName ;
			m_Posid = T.currCar.strPosID;
			m_Location = T.currCar.strPosDescrib;
		}
		
		etParkName.setText(T.currCar.strParkName);
		etParkNode.setText(T.currCar.strPosDescrib);
		
		ImageView btn_OK = (ImageView) findViewById(R.id.iv_btnOK);
		// 点击保存键，继续执行
		btn_OK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty position box sets mode 0 and leaves the stored spot as it is;
						// otherwise mode is 1 and the m_ values are stored. The box text is only
						// tested for emptiness, so hand-typed text itself is never stored.
						if (etParkNode.getText().toString().isEmpty()) {
							T.currMode = 0;
						} else {
							T.currMode = 1;
							T.currCar.strParkID = m_ParkID;
							T.currCar.strParkName = m_ParkName;
							T.currCar.strPosID = m_Posid;
							T.currCar.strPosDescrib = m_Location;
							
							if (T.currPerson != null) {
								T.currPerson.strParkID = m_ParkID;
								T.currPerson.strParkName = m_ParkName;
								T.currPerson.strPosID = m_Posid;
								T.currPerson.strPosDescrib = m_Location;
								T.currPerson.nParkMode = T.currMode;
								// Writes the updated profile object out through SaveAndReadObj.
								SaveAndReadObj obj = new SaveAndReadObj(ParkActivity.this);
								obj.saveObj(T.currPerson);
							}
						}
						finish();
					}
				});
		// 点击返回键，直接退出
		ImageView btn_back = (ImageView) findViewById(R.id.iv_park_back);
		btn_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		ImageView btn_Scan = (ImageView) findViewById(R.id.iv_scan);
		btn_Scan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent startScan = new Intent(ParkActivity.this, CaptureActivity.class);
						// Request code 0 is not checked in onActivityResult, which looks only at
						// the result code.
						startActivityForResult(startScan, 0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan returns with no change and no message.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			mapResult = null;
			try {
				// Any parse failure, such as a missing field, leaves mapResult null and falls
				// through to the error toast below.
				mapResult = getJSON(scanResult);
			} catch (Exception ex) {
				
			}

			// default parkid,parkname,location on page
			if (mapResult != null && mapResult.get("key").equals("esp!njits")) {
				// Only a code whose "key" field equals the fixed value is accepted; its four
				// fields replace the pending selection and refresh both boxes.
				m_ParkID = mapResult.get("parkingId");
				m_ParkName = mapResult.get("parkingName");
				m_Posid = mapResult.get("posid");
				m_Location = mapResult.get("location");
				
				etParkNode.setText(m_Location);
				etParkName.setText(m_ParkName);
			} else {
				Toast.makeText(ParkActivity.this, "请扫描正确二维码获取信息", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Reads five required string fields from the scanned JSON object; getString throws if any one
	 * is missing, so a partial code yields no map.
	 */
	public Map<String, String> getJSON(String json) throws Exception {
		JSONObject item = new JSONObject(json);
		String key = item.getString("key");
		String posid = item.getString("posid");
		String parkingId = item.getString("parkingId");
		String parkingName = item.getString("parkingName");
		String location = item.getString("location");
		Map<String, String> map = new HashMap<>();
		map.put("key", key);
		map.put("posid", posid);
		map.put("parkingId", parkingId);
		map.put("parkingName", parkingName);
		map.put("location", location);
		return map;
	}
}
