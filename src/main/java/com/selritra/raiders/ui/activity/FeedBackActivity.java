/*
 * Collects feedback text, an email address and a phone number. The commit button in the title bar
 * sends the feedback to UtilBiz.leaveMessage, with a loading dialog shown while it runs.
 * Submission is refused with a top notice when the feedback or the email field is empty. On
 * success the fields are cleared, and on failure they are kept.
 */
package com.selritra.raiders.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.biz.UtilBiz;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.view.DialogManager;
import com.selritra.raiders.ui.view.LoadingDialog;
import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

public class FeedBackActivity extends TitleActivity implements TitleActivity.OnTitleClickListener {

	EditText mFeedBack;
	EditText mEmail;
	EditText mPhone;
	LoadingDialog mLoadingDialog;

	@Override
	public View getContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.activity_feedback, null);
		mFeedBack = (EditText) contentView.findViewById(R.id.af_et_feedback);
		mEmail = (EditText) contentView.findViewById(R.id.af_et_email);
		mPhone = (EditText) contentView.findViewById(R.id.af_et_phone);
		mLoadingDialog = DialogManager.getLoadingDialog(this);
		initTitle();
		return contentView;
	}
	
	private void submitFeedBack() {
		// The feedback check comes first, so when both fields are empty only the feedback notice
		// is shown.
		if(mFeedBack.getText().toString().equals("")) {
			showTopNotice("内容不能为空");
		} else if(mEmail.getText().toString().equals("")){
			showTopNotice("email地址不能为空");
		} else {
			mLoadingDialog.setMessage("正在提交").show();
			// The anonymous task does the work in execBizTask, handles its result in onBizResult
			// and hides the dialog in onFinish.
			new BaseNetTasks(this) {
				
				@Override
				public void onBizResult(Object result) {
					// leaveMessage must produce a non-null Boolean, because the result is unboxed
					// here.
					boolean isOk = (Boolean)result;
					if(isOk) {
						showTopNotice("反馈成功, 多谢您的反馈");
						// The fields are cleared only on success, so after a failure the user can
						// resubmit without retyping.
						clearText();
					} else {
						showTopNotice("反馈失败");
					}
				}
				
				@Override
				public void onFinish() {
					mLoadingDialog.hide();
				}
				
				@Override
				public Object execBizTask() {
					// Only the email and feedback text are passed to leaveMessage.
					return UtilBiz.getInstance(FeedBackActivity.this).leaveMessage(mEmail.getText().toString(), 
							mFeedBack.getText().toString());
				}
			}.startTask();
		}
	}
	
	private void clearText() {
		mFeedBack.setText("");
		mEmail.setText("");
		mPhone.setText("");
	}
	
	private void initTitle(){
		setTitleText(getString(R.string.title_feedback));
		requestShowTitle();
		ImageView leftIcon = new ImageView(this);
		leftIcon.setImageResource(R.drawable.title_left_arrow);
		leftIcon.setContentDescription(getString(R.string.title_back));
		// 0: 标题栏左侧按钮, 3: 标题栏右侧按钮
		setTitleView(LEFT_IMAGEVIEW1, leftIcon, Util.getPx(this, 11), Util.getPx(this, 18));
		
		TextView commit = new TextView(this);
		commit.setText(getString(R.string.commit));
		commit.setTextColor(Color.WHITE);
		// The commit label keeps its natural size in the RIGHT_TEXTVIEW1 slot, which onTitleClick
		// maps to submitFeedBack.
		setTitleView(RIGHT_TEXTVIEW1, commit, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		setOnTitleClickListener(this);
	}
	
	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case LEFT_IMAGEVIEW1:
			onActivityFinish();
			break;
		case RIGHT_TEXTVIEW1:
			submitFeedBack();
			break;
		default:
			break;
		}
	}
}
