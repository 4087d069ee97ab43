// Stand-in for the camera scanner screen (the camera is a device, not rebuilt): it reads the frame
// from the picture file FRAME (<external storage>/smartpark/scan.png), decodes the QR code in it
// with zxing's core library and returns the text as extra "result" (RESULT_OK), or RESULT_CANCELED
// when there is no picture or no code in it.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class CaptureActivity extends Activity {
	public static final File FRAME = new File(Environment.getExternalStorageDirectory(), "smartpark/scan.png");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(BitmapFactory.decodeFile(FRAME.getAbsolutePath()));
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private static String decode(Bitmap frame) {
		if (frame == null)
			return null;
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(bitmap).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
