/*
 * Guides the user to their parked car. It shows the saved park and position, asks for a scan of a
 * nearby QR code to learn where the user stands, and then launches FindNaviActivity with the
 * scanned node and the car's position node. State is shared through the static T fields: onCreate
 * clears T.currPerson.strCurrNode, initControls copies the person's saved parking into T.currCar
 * and T.currMode, and onActivityResult fills strCurrNode again from a valid scan.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindActivity extends Activity {

	private EditText etCurrNode;
	private TextView tvCarno;
	private TextView tvParkName;
	private TextView tvParkingNo;

	/**
	 * Holds the last parsed scan; it is reset to null before each parse.
	 */
	Map<String, String> mapResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		// 清空当前位置，强制用户扫描去获取
		T.currPerson.strCurrNode = null;
		initControls();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		// Mode, park and position are copied only when the person has a stored position
		// description. Otherwise whatever T.currCar and T.currMode already hold is shown and used.
		if (T.currPerson.strPosDescrib != null) {
			T.currMode = T.currPerson.nParkMode;
			T.currCar.strParkID = T.currPerson.strParkID;
			T.currCar.strParkName = T.currPerson.strParkName;
			T.currCar.strPosID = T.currPerson.strPosID;
			T.currCar.strPosDescrib = T.currPerson.strPosDescrib;
		}

		etCurrNode = (EditText) findViewById(R.id.et_find_curr_position);
		tvCarno = (TextView) findViewById(R.id.tv_find_carno);
		tvParkName = (TextView) findViewById(R.id.tv_find_parkname);
		tvParkingNo = (TextView) findViewById(R.id.tv_find_position);
		if (T.currCar.strParkName != null) {
			tvParkName.setText(T.currCar.strParkName);
		}

		if (T.currCar.strPosDescrib != null) {
			tvParkingNo.setText(T.currCar.strPosDescrib);
		}

		// Only the first registered car's number is shown.
		if(T.currPerson.Cars.size()>0){
			String carno  = T.currPerson.Cars.get(0).strCarNum;
			tvCarno.setText(carno);
		}

		ImageView btn_navi = (ImageView) findViewById(R.id.iv_navi);
		btn_navi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The checks run in order: no recorded parking (mode 0), then no current position
				// entered yet, then already standing at the car's node. Navigation starts only
				// when all three pass.
				if (T.currMode == 0) {
					Toast.makeText(FindActivity.this, "未记录停车位置，无法寻车",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (etCurrNode.getText().toString().isEmpty()) {
					Toast.makeText(FindActivity.this,
							"请先扫描离您最近的二维码，然后开始寻车",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (T.currCar.strPosID.equals(T.currPerson.strCurrNode)) {
					Toast.makeText(FindActivity.this, "您就在爱车附近，无需导航",
							Toast.LENGTH_SHORT).show();
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("startNode", T.currPerson.strCurrNode);
				bundle.putString("endNode", T.currCar.strPosID);

				Intent intent = new Intent();
				intent.setClass(FindActivity.this, FindNaviActivity.class);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		ImageView btn_back = (ImageView) findViewById(R.id.iv_find_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回上一层
				FindActivity.this.finish();
			}
		});

		ImageView btn_Scan = (ImageView) findViewById(R.id.iv_scan);
		btn_Scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 打开扫描界面扫描条形码或二维码
				if (T.currMode == 0) {
					Toast.makeText(FindActivity.this, "未记录停车位置，无法寻车",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent startScan = new Intent(FindActivity.this,
						CaptureActivity.class);
				// Request code 0 is passed, but onActivityResult checks only for RESULT_OK.
				FindActivity.this.startActivityForResult(startScan, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {// scan qr code
			String scanResult = data.getExtras().getString("result");

			// The field and map are cleared first, so a rejected scan shows no earlier location.
			// T.currPerson.strCurrNode keeps its previous value.
			etCurrNode.setText("");
			mapResult = null;
			try {
				mapResult = getJSON(scanResult);
			} catch (Exception e) {
			}

			// A scan counts only if it parses with all five fields and its key equals the fixed
			// string. The location text is then shown and posid becomes the current node.
			if ((mapResult != null) && (mapResult.get("key").equals("esp!njits"))) {
				etCurrNode.setText(mapResult.get("location"));
				T.currPerson.strCurrNode = mapResult.get("posid");
			} else {
				Toast.makeText(this, "请扫描正确二维码获取信息", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * All five keys are required: getString throws on any missing key, and the caller's empty
	 * catch leaves mapResult null, which leads to the rescan toast.
	 */
	public Map<String, String> getJSON(String json) throws Exception {

		JSONObject item = new JSONObject(json);
		String key = item.getString("key");
		String posid = item.getString("posid");
		String parkingId = item.getString("parkingId");
		String parkingName = item.getString("parkingName");
		String location = item.getString("location");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("posid", posid);
		map.put("parkingId", parkingId);
		map.put("parkingName", parkingName);
		map.put("location", location);
		return map;
	}
}
