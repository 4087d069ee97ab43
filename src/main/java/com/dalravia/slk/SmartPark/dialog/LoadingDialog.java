package com.dalravia.slk.SmartPark.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dalravia.slk.SmartPark.R;

/**
 * 等待服务器应答时显示的加载框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		setContentView(R.layout.dialog_loading);
	}
}
