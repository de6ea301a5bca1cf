/*
 * Displays a loading message with no title bar that touching outside cannot dismiss. The text is
 * kept in mText, which is applied when the dialog is created and again on each setMessage call.
 */
package com.selritra.raiders.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import yingxiongtuan.hbook.us.R;

/**
 * 通用加载Dialog
 * 
 */
@SuppressLint("NewApi")
public class LoadingDialog extends Dialog {
	private TextView mMessage;

	private Context mContext;
	private String mText = "";

	private boolean isRequest = false; // 是否已请求去除标题栏

	public LoadingDialog(Context context, int theme) {
		super(context, theme);

		mContext = context;
	}

	protected LoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public LoadingDialog(Context context) {
		this(context, R.style.LoadingDialog);
	}

	/**
	 * 使用显示文本构建窗口
	 * 
	 * @param context
	 * @param text
	 *            显示文本
	 */
	public LoadingDialog(Context context, String text) {
		this(context, R.style.LoadingDialog);
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateMessage(mText);
	}

	private void updateMessage(String message) {
		// requestWindowFeature must come before content is set, and this method can run twice
		// (setMessage before show, then onCreate), so the flag makes the request only once.
		if (!isRequest) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
			isRequest = true;
		}
		// Setting the content view again replaces the old TextView, so the message view is looked
		// up afresh below.
		getWindow().setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		mMessage = (TextView) findViewById(R.id.dl_loading_message);
		mMessage.setText(mText);
	}

	/**
	 * 重设加载窗口的加载文本
	 * 
	 * @param message
	 *            显示文本
	 * @return LoadingDialog 本身对象
	 */
	public LoadingDialog setMessage(String message) {
		mText = message;
		updateMessage(message);

		return this;
	}
}
