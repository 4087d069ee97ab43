/*
 * Lets the user bind a car by sending a plate string and a licence photo to the server. The plate
 * is built from the colour spinner, the province spinner and the six typed characters. The photo
 * comes from the gallery or the camera and always passes through CropImageActivity. Only the crop
 * result sets m_strImagePath, which the OK button requires, so the user must pick and crop before
 * uploading. The upload runs on a worker thread, and handler1 parses the reply on the main thread
 * and closes the screen when errorCode is "1".
 */
package com.dalravia.slk.SmartPark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.dialog.CropImageActivity;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.slk.SmartPark.dialog.ModifyAvatarDialog;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BindCarActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell the gallery pick, the camera shot and the
	 * crop result apart.
	 */
	private final static int FLAG_CHOOSE_IMG = 55;
	private final static int FLAG_CHOOSE_PHONE = 66;
	private final static int FLAG_MODIFY_FINISH = 77;

	/**
	 * The camera writes its photo to this name under FILE_PIC_SCREENSHOT, and the
	 * FLAG_CHOOSE_PHONE branch reads the same file back, so both places must use the same name.
	 */
	private static final String localTempImageFileName = "capture.jpg";// 随便取名的，用于第一次用相机拍照时暂时的保存地址
	public static final String IMAGE_PATH = "SmartPark";
	/**
	 * Resolved once at class load; the layout is <external storage>/SmartPark/images.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images");
	
	private ImageView pic; 
	private String TAG = "SmartPark";
	LoadingDialog dlg_wait;
	/**
	 * Stays null until a crop returns; the OK button refuses to upload while it is null.
	 */
	private String m_strImagePath = null;
	EditText etCarno;
	Spinner spColor = null;
	Spinner spProvin = null;
	String m_strColor = null;
	String m_strProvin = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_car);
		initControls();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls()
	{
		etCarno = (EditText)findViewById(R.id.et_bind_carno);
		
		
		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);

		pic = (ImageView) findViewById(R.id.iv_bind_img);
		pic.setOnClickListener(new GetPicOnclick());
		
		Button btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked; letters are uppercased below, so "ab1234" with
				// colour C and province P becomes "CPAB1234".
				if(etCarno.getText().toString().length() != 6)
				{
					Toast.makeText(BindCarActivity.this, "请填写正确的车牌号码", Toast.LENGTH_SHORT).show();
				}else if(m_strImagePath == null){
					Toast.makeText(BindCarActivity.this, "请选择所要上传的行驶证照片", Toast.LENGTH_SHORT).show();
				}else{
					String strCarNo = m_strColor + m_strProvin + etCarno.getText().toString().toUpperCase();
					bindCar(strCarNo);
				}
				
			}
		});
		
		ImageView btn_back = (ImageView)findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/***************颜色下拉列表***************/
        
		spColor = (Spinner)super.findViewById(R.id.spinner_color);
		
		// Starts with the first item so that a plate can be built even before any selection
		// callback runs.
		m_strColor = spColor.getItemAtPosition(0).toString();
		
		/*绑定一个监听器*/
		spColor.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						m_strColor = parent.getItemAtPosition(position).toString();
						
					}
                	@Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }     
		    }
		);
		
		/******************省份下拉列表**************************/
		
		spProvin = (Spinner)super.findViewById(R.id.spinner_provin);
		
		m_strProvin = spProvin.getItemAtPosition(0).toString();
		
		/*绑定一个监听器*/
		spProvin.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						m_strProvin = parent.getItemAtPosition(position).toString();
						
					}
                	@Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }     
		    }
		);
	}
	
    /**
     * The upload runs off the main thread, and its result reaches handler1 on the main thread. If
     * UpData throws, an empty result is sent, which handler1 reports as no answer.
     */
    private void bindCar(final String strCarNo)
    {
    	// With no network, no dialog is shown and no thread is started.
    	if(!Operation.checkNetWorkStatus(this))
		{
			Toast.makeText(this, "网络不给力呀亲~" , Toast.LENGTH_LONG).show();
		}else{
			// The check avoids calling show a second time when the dialog is already up, for
			// example on a repeated tap.
			if(!dlg_wait.isShowing())
			{
				dlg_wait.show();
			}
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							try{
								// T.currPerson must already hold the logged-in user's ID.
								String result = Operation.UpData("/papp/app/appBindCar.do", T.currPerson.strUserID, strCarNo, m_strImagePath);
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
	 * Throws when the text is not JSON or lacks either key; this includes the empty string sent on
	 * failure, which handler1 then treats as no result.
	 */
	public Map<String, String> getJSON(String strInfo) throws Exception
	{
		JSONObject item = new JSONObject(strInfo);

		String status = item.getString("errorCode");// 得到status的键值
		String errorMsg = item.getString("errorMsg");// 得到errorMsg的键值
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		return map;
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; success and failure messages both arrive here.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// obj is never null here, because the failure path sends "" rather than nothing.
			String strTmp = msg.obj.toString();
			
			Map<String,String> mapResult = null;

			try{
				mapResult = getJSON(strTmp);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			// The dialog is dismissed even when parsing failed; a toast then says the server did not answer.
			if(dlg_wait.isShowing())dlg_wait.dismiss();

			if(mapResult != null)
			{
				Toast.makeText(BindCarActivity.this, mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				// Success is the string "1"; any other code shows the server's errorMsg followed
				// by a second toast about the failed upload.
				if(mapResult.get("errorCode").equals("1"))
				{
					finish();
				}else{
					Toast.makeText(BindCarActivity.this, "网络状态不佳，图片上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				Toast.makeText(BindCarActivity.this, "服务器暂时无响应，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery picks go on to the crop screen, camera shots go on to the crop screen, and crop
		// results store the path and show the preview.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			// 如果是直接从相册获取
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is looked up through the content resolver for its file
				// path; otherwise its own path is used as the file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					String path;
					// The return value of moveToFirst is not checked, so a missing row or column
					// shows up as a RuntimeException here; finally closes the cursor on every
					// path, including the early return.
					try {
						cursor.moveToFirst();
						path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
					} catch (RuntimeException e) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					} finally {
						cursor.close();
					}
					Log.i(TAG, "path=" + path);
					/**
					 * 转到打开拍照裁剪程序
					 */
					Intent intent = new Intent(BindCarActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(BindCarActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}

			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			// The camera returns no data, so the photo is read from the file that was passed as
			// EXTRA_OUTPUT.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);	
			Intent intent = new Intent(BindCarActivity.this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK ) {
            if(data != null){
            	// The crop screen returns the cropped file's path; storing it enables the OK
            	// button, and decoding it fills the preview.
            	String path = data.getStringExtra("path");
            	m_strImagePath = path;
            	Log.i(TAG, "截取到的图片路径是 = " + path);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                pic.setImageBitmap(bitmap);
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 用拍照或者手机相册选择图片
	 */
	public class GetPicOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each callback dismisses the dialog first, then starts the gallery or the camera with
			// its own request code.
			ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
					BindCarActivity.this) {
				@Override
				public void doGoToImg() {
					dismiss();
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					/* 取得相片后返回本画面 */
					BindCarActivity.this.startActivityForResult(intent, FLAG_CHOOSE_IMG);
				}

				@Override
				public void doGoToPhone() {
					dismiss();
					/* 调用手机相机拍照 */
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						try {
							File filePath = FILE_PIC_SCREENSHOT;
							if(!filePath.exists())
					        {
								filePath.mkdirs();
					        }
							Intent intent_phone = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							Uri uri = Uri.fromFile(new File(filePath, localTempImageFileName));
							intent_phone.putExtra("orientation", 0);
							intent_phone.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							BindCarActivity.this.startActivityForResult(intent_phone, FLAG_CHOOSE_PHONE);
						} catch (ActivityNotFoundException e) {
						}

					}
				}

			};

			// Centres the dialog title and sets it to 25 dp; the spans cover the whole title
			// string.
			AlignmentSpan.Standard as = new AlignmentSpan.Standard(
					Layout.Alignment.ALIGN_CENTER);
			AbsoluteSizeSpan absoluteSizeSpna_size = new AbsoluteSizeSpan(25,
					true);

			SpannableStringBuilder builder = new SpannableStringBuilder();
			String dTitle = getString(R.string.gl_choose_title);
			builder.append(dTitle);
			// applying alignment to the span
			builder.setSpan(as, 0, dTitle.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(absoluteSizeSpna_size, 0, dTitle.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// setting the custom title
			modifyAvatarDialog.setTitle(builder);
			modifyAvatarDialog.show();
		}

	}
}
