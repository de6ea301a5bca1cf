/*
 * Collects a phone number and password, logs in on a background task, and hands the resulting User
 * back to the activity that started it. On success it saves the user through UserBiz, returns it
 * under RESULT_KEY_USER with RESULT_CODE_USER, and finishes. On failure the message appears as a
 * top notice and the form stays open. The title bar offers back and a forgotten-password link
 * opened in a browser, and the register button starts RegisterActivity.
 */
package com.selritra.raiders.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.view.DialogManager;
import com.selritra.raiders.ui.view.LoadingDialog;
import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

public class LoginActivity extends TitleActivity implements TitleActivity.OnTitleClickListener {

	
	/**
	 * Extra key and result code under which the logged-in User is returned to the caller's
	 * onActivityResult.
	 */
	public static final String RESULT_KEY_USER = "user";
	public static final int RESULT_CODE_USER = 1;
	
	private EditText mPhoneNumber;
	private EditText mPassword;
	/**
	 * Shown while the login request runs. It is hidden by onFail or onFinish and dismissed on
	 * success.
	 */
	private LoadingDialog mLoadingDialog;

	@Override
	public View getContentView() {
		View view = getLayoutInflater().inflate(R.layout.activity_login, null);
		mPhoneNumber = (EditText) view.findViewById(R.id.al_et_phone);
		mPassword = (EditText) view.findViewById(R.id.al_et_password);

		// Both buttons report to this activity's onClick.
		view.findViewById(R.id.al_bt_login).setOnClickListener(this);
		view.findViewById(R.id.al_bt_register).setOnClickListener(this);

		mLoadingDialog = DialogManager.getLoadingDialog(this);
		initTitle();
		setFinishMode(FINISH_MODE_BOTTOM_OUT);
		return view;
	}

	private void login() {
		MyLog.d("login", "phone="+mPhoneNumber.getText().toString());
		String userName = mPhoneNumber.getText().toString();
		String password = mPassword.getText().toString();
		// An empty username or password stops here with a notice, and no request is sent.
		if(userName==null||userName.equals("")){
			showTopNotice("用户名不能为空");
			return;
		}
		
		if(password==null||password.equals("")){
			showTopNotice("密码不能为空");
			return;
		}
		
		mLoadingDialog.setMessage("正在登录").show();
		new BaseNetTasks(this) {
			@Override
			public void onBizResult(Object result) {
				mLoadingDialog.dismiss();
				User user = (User)result;
				Intent intent = new Intent();
				// Saved before finishing so that screens calling getLoginUser afterwards, such as
				// GiftDetailActivity on its next tap, see the new user.
				UserBiz.getInstance(LoginActivity.this).saveLoginUser(user);
				intent.putExtra(RESULT_KEY_USER, user);
				setResult(RESULT_CODE_USER, intent);
				
				finish();
			}



			@Override
			public void onFail(String message) {
				mLoadingDialog.hide();
				showTopNotice(message);
			}



			@Override
			public void onFinish() {
				mLoadingDialog.hide();
			}



			@Override
			public Object execBizTask() {
				return UserBiz.getInstance(LoginActivity.this).login(
						mPhoneNumber.getText().toString(),
						mPassword.getText().toString());
			}
		}.execute();
	}
	
	/**
	 * Runs UserBiz.testRequest in the background and ignores its result.
	 */
	private void testRequst() {
		new BaseNetTasks(this) {
			@Override
			public void onBizResult(Object result) {
			}



			@Override
			public Object execBizTask() {
				return UserBiz.getInstance(LoginActivity.this).testRequest();
			}
		}.execute();
	}


	private void initTitle() {
		setTitleText(getString(R.string.title_login));
		requestShowTitle();
		ImageView leftImageView = new ImageView(this);
		leftImageView.setImageResource(R.drawable.title_left_arrow);
		leftImageView.setContentDescription(getString(R.string.title_back));
		setTitleView(LEFT_IMAGEVIEW1, leftImageView,
				Util.getPx(this, 11), Util.getPx(this, 18));

		TextView rightTextView = new TextView(this);
		rightTextView.setText(this.getString(R.string.login_forget_pwd));
		rightTextView.setTextColor(Color.WHITE);
		// The forgotten-password text sits in the right title slot at its natural size.
		setTitleView(RIGHT_TEXTVIEW1, rightTextView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setOnTitleClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.al_bt_login:
			login();
			break;
		case R.id.al_bt_register:
			intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case LEFT_IMAGEVIEW1:
			onActivityFinish();
			break;
		case RIGHT_TEXTVIEW1:
			String url = "http://account.example/password";
			// Opens the password page in a browser through RaiderUtil instead of inside the app.
			RaiderUtil.openWebBrower(this, url);
			break;
		default:
			break;
		}
	}
}
