package com.dalravia.slk.SmartPark.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalravia.slk.SmartPark.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 调整图片：传入 path，可左右旋转，保存后以 path 返回新图片的路径
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private ImageView mImageView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (mBitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mImageView = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		mImageView.setImageBitmap(mBitmap);
		findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gl_modify_avatar_rotate_left) {
			rotate(-90);
		} else if (id == R.id.gl_modify_avatar_rotate_right) {
			rotate(90);
		} else if (id == R.id.gl_modify_avatar_save) {
			save();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void rotate(float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		mImageView.setImageBitmap(mBitmap);
	}

	private void save() {
		File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
