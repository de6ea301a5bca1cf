/*
 * Registers an account from a user name, phone number, password (entered twice) and an SMS
 * verification code. Tapping the code button sends a code request for the phone number and starts
 * a once-per-second countdown on the button, during which further requests are ignored. Tapping
 * register checks the inputs in order and, if they pass, sends the user to the server behind a
 * loading dialog, closing the screen when the server answers. The countdown state (isGetVcode,
 * mVcodeCount) is shared by the handler and getVcode.
 */
package com.selritra.raiders.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.view.DialogManager;
import com.selritra.raiders.ui.view.LoadingDialog;
import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

public class RegisterActivity extends TitleActivity implements TitleActivity.OnTitleClickListener, View.OnClickListener {
	private EditText mPhone;
	private EditText mPwd;
	private EditText mConfirmPwd;
	private EditText mVcode;
	private Button mGetVcode;
	private Button mRegister;
	private EditText mUserName;
	/**
	 * True from a code request until the countdown ends; blocks repeated code requests.
	 */
	private boolean isGetVcode = false;
	private LoadingDialog mLoadingDialog;
	private static final int EVENT_VCODE_COUNT_DOWN = 1;
	// Counts down once per second on the verification-code button until it can be requested again
	private Handler mVcodeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_VCODE_COUNT_DOWN:
					// Shows the value before decrementing: the first tick shows 60, and on the
					// tick that shows 1 the count reaches 0, so the labels run from 60 to 1 over
					// about a minute.
					mGetVcode.setText("正在获取验证码(" + mVcodeCount + ")");
					mVcodeCount--;
					if (mVcodeCount <= 0) {
						mVcodeHandler.removeMessages(EVENT_VCODE_COUNT_DOWN);
						mGetVcode.setText("获取验证码");
						// Resetting the count and the flag lets the next request start a full
						// 60-second countdown.
						mVcodeCount = 60;
						isGetVcode = false;
					} else {
						mVcodeHandler.sendEmptyMessageDelayed(EVENT_VCODE_COUNT_DOWN, 1000);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Declared after the handler but only read when a message is handled, by which time it is
	 * initialized.
	 */
	private int mVcodeCount = 60;

	@Override
	public View getContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.activity_register, null);
		mPhone = (EditText) contentView.findViewById(R.id.ar_et_phone);
		mPwd = (EditText) contentView.findViewById(R.id.ar_et_password);
		mConfirmPwd = (EditText) contentView.findViewById(R.id.ar_et_confirm_password);
		mVcode = (EditText) contentView.findViewById(R.id.ar_et_confirm_code);
		mGetVcode = (Button) contentView.findViewById(R.id.ar_bt_get_vcode);
		mRegister = (Button) contentView.findViewById(R.id.ar_bt_registernow);
		mUserName = (EditText) contentView.findViewById(R.id.ar_et_user_name);
		mGetVcode.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mLoadingDialog = DialogManager.getLoadingDialog(this);
		// isGetVcode is false at creation, so this sets the default button label.
		updateVcodeButton();
		initTitle();
		return contentView;
	}

	private void updateVcodeButton() {
		if (isGetVcode) {
			mGetVcode.setText("");
		} else {
			mGetVcode.setText("获取验证码");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ar_bt_get_vcode:
				getVcode();
				break;
			case R.id.ar_bt_registernow:
				register();
				break;
		}

	}

	private void getVcode() {
		if (!isGetVcode) {
			final String phone = mPhone.getText().toString();
			if (phone != null && !phone.equals("")) {
				isGetVcode = true;
				// The countdown starts at once and is not tied to the request; the empty
				// onBizResult ignores the server's answer.
				mVcodeHandler.sendEmptyMessage(EVENT_VCODE_COUNT_DOWN);
				new BaseNetTasks(this) {

					@Override
					public void onBizResult(Object bizResult) {

					}

					@Override
					public Object execBizTask() {
						return UserBiz.getInstance(RegisterActivity.this).getVcode(phone);
					}
				}
						.startTask();
			} else {
				showTopNotice("手机号不能为空");
			}

		}
	}

	private void register() {
		final User user = new User();
		String userName = mUserName.getText().toString();
		String phone = mPhone.getText().toString();
		String pwd = mPwd.getText().toString();
		String cPwd = mConfirmPwd.getText().toString();
		String vCode = mVcode.getText().toString();
		// Checks run in order (name, phone, password, confirmation, code, then matching passwords)
		// and only the first failure is reported.
		if (userName != null && !userName.equals("")) {
			if (phone != null && !phone.equals("")) {
				if (pwd != null && !pwd.equals("")) {
					if (cPwd != null && !cPwd.equals("")) {
						if (vCode != null && !vCode.equals("")) {
							if (cPwd.equals(pwd)) {
								user.setPhone(phone);
								user.setPassword(pwd);
								user.setNickName(userName);
								user.setvCode(vCode);
								mLoadingDialog.setMessage("正在注册").show();
								new BaseNetTasks(this) {

									@Override
									public void onBizResult(Object bizResult) {
										boolean result = (Boolean) bizResult;
										if (result) {
											showTopNotice("注册成功");
											clearText();
										}
										// Runs after any result, so the screen closes even when
										// the server returns false; the failure message is shown
										// only through onFail.
										finish();
									}

									@Override
									public void onFail(String message) {

										showTopNotice(message);
									}

									@Override
									public void onFinish() {

										// Dismisses the dialog opened above, on success or
										// failure.
										mLoadingDialog.dismiss();
									}

									@Override
									public Object execBizTask() {
										return UserBiz.getInstance(RegisterActivity.this).register(user);
									}
								}.startTask();

							} else {
								showTopNotice("密码不一致");
							}
						} else {
							showTopNotice("验证码不能为空");
						}
					} else {
						showTopNotice("密码不能为空");
					}
				} else {
					showTopNotice("密码不能为空");
				}
			} else {
				showTopNotice("手机号不能为空");
			}
		} else {
			showTopNotice("用户名不能为空");
		}

	}

	private void clearText() {

	}

	private void initTitle() {
		setTitleText(getString(R.string.title_register));
		requestShowTitle();
		ImageView leftImageView = new ImageView(this);
		leftImageView.setImageResource(R.drawable.title_left_arrow);
		leftImageView.setContentDescription(getString(R.string.title_back));
		setTitleView(LEFT_IMAGEVIEW1, leftImageView, Util.getPx(this, 11), Util.getPx(this, 18));
		setOnTitleClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending countdown tick so the handler does not update the button after the
		// activity is destroyed.
		mVcodeHandler.removeMessages(EVENT_VCODE_COUNT_DOWN);
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
			case LEFT_IMAGEVIEW1:
				// The finish mode is set before onActivityFinish so that call uses the bottom-out
				// transition.
				setFinishMode(FINISH_MODE_BOTTOM_OUT);
				onActivityFinish();
				break;
		}
	}
}
