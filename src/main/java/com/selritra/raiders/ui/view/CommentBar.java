/*
 * Comment bar that pairs a text field with share, collect and send buttons for a raider, a video
 * or a comment being replied to. The host calls setCommentType and setTopicId first: type decides
 * how collect and send behave, and mode decides which buttons show. Typing switches the bar's
 * state: any text hides share and collect and shows send, and an empty field brings them back.
 * Sending builds a MetaData with the current user's name and avatar and submits it through Cyan to
 * the topic. The result is reported through the activity's top notice and the comment or reply
 * listener.
 */
package com.selritra.raiders.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.MetaData;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.Shareable;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.sohu.cyan.android.sdk.entity.Comment;

import yingxiongtuan.hbook.us.R;

/**
 * 评论条（分享，收藏，发表自己的评论）
 * 
 */
@SuppressLint("NewApi")
public class CommentBar extends LinearLayout implements View.OnClickListener,
		TextWatcher {

	private static final String TAG = "CommentBar";
	public static final int TYPE_RAIDERS = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_POST = 2;

	public static final int MODE_NULL = 0;
	public static final int MODE_SHARE = 1;

	/**
	 * Both stay -1 until setCommentType is called. With -1, the collect and send clicks fall
	 * through their switches and do nothing.
	 */
	public int type = -1;
	public int mode = -1;

	/**
	 * Its real class must match type: a Raider for TYPE_RAIDERS and a Comment for TYPE_POST. It
	 * must also be a Shareable whenever the share button is pressed.
	 */
	public Object mEnity;// 侦探，视频对象
	/**
	 * Set once in initCommentBar from the is_share string resource. The value "0" keeps the share
	 * button hidden even in MODE_SHARE.
	 */
	private boolean isShowShare;

	private Context mContext;
	private EditText mComment;
	private ImageView mShare;
	private ImageView mCollect;
	private TextView mSendComment;

	private OnCommentListener mCommentListener;
	private OnReplyListener mReplyListener;
	private TitleActivity mActivity;// 分享时的蒙版
	/**
	 * Topic that comments are posted to. It stays 0 until setTopicId is called.
	 */
	private long mTopicId;

	@SuppressLint("NewApi")
	public CommentBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;

		initCommentBar();
	}

	public CommentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initCommentBar();
	}

	public CommentBar(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs,defStyle,defStyleRes);
		mContext = context;

		initCommentBar();
	}

	public CommentBar(Context context) {
		super(context);
		mContext = context;

		initCommentBar();
	}

	public void setOnCommentListener(OnCommentListener listener) {
		mCommentListener = listener;
	}
	
	public void setOnReplyListener(OnReplyListener listener) {
		mReplyListener = listener;
	}

	public void setCommentType(Object entity, int type, TitleActivity activity,
			int mode) {
		this.type = type;
		this.mEnity = entity;
		this.mActivity = activity;
		this.mode = mode;
		// Sets the collect icon from the stored collect state, then sets button visibility for the
		// new mode.
		initWithMode();
	}

	public void setTopicId(long topicId) {
		this.mTopicId = topicId;
	}

	private void initWithMode() {
		Raider raider;
		RaiderBiz biz = RaiderBiz.getInstance(mContext);
		switch (type) {
		case TYPE_RAIDERS:// 侦探
			raider = (Raider) mEnity;
			// The star shows the saved state at setup time, and clickCollect keeps it in step
			// afterwards.
			if (biz.isRaiderCollect(raider)) {
				mCollect.setImageResource(R.drawable.comment_bar_stared);
			} else {
				mCollect.setImageResource(R.drawable.comment_bar_star);
			}
			break;

		default:
			break;
		}

		// Mode values other than MODE_SHARE and MODE_NULL leave the current visibility unchanged.
		if (this.mode == MODE_SHARE) {// 显示分享和收藏按钮
			if(isShowShare){
				mShare.setVisibility(View.VISIBLE);
			}else{
				mShare.setVisibility(View.GONE);
			}
			
			mCollect.setVisibility(View.VISIBLE);
		} else if (this.mode == MODE_NULL) { // 不显示
			mShare.setVisibility(View.GONE);
			mCollect.setVisibility(View.GONE);
		}
	}

	private void initCommentBar() {
		// The layout is inflated without a parent and then added with MATCH_PARENT params, so
		// those params are the ones that apply to its root.
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.view_comment_bar, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mComment = (EditText) rootView.findViewById(R.id.vcb_et_edit_comment);
		mShare = (ImageView) rootView.findViewById(R.id.vcb_iv_share);
		mCollect = (ImageView) rootView.findViewById(R.id.vcb_iv_collect);
		mSendComment = (TextView) rootView.findViewById(R.id.vcb_tv_send);

		mSendComment.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mComment.addTextChangedListener(this);
		mShare.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		
		if(getResources().getString(R.string.is_share).equals("0")){
			isShowShare = false;
		}else{
			isShowShare = true;
		}
		

		addView(rootView, params);
	}

	/**
	 * Restores the idle look shown when the field is empty. Unlike initWithMode, any mode other
	 * than MODE_SHARE hides both share and collect here.
	 */
	public void setBottomStatus() {
		if (mode == MODE_SHARE) {// 显示分享和收藏按钮
			if(isShowShare){
				mShare.setVisibility(View.VISIBLE);
			}else{
				mShare.setVisibility(View.GONE);
			}
			
			mCollect.setVisibility(View.VISIBLE);
		} else {
			mShare.setVisibility(View.GONE);
			mCollect.setVisibility(View.GONE);
		}

		mSendComment.setVisibility(View.GONE);
	}

	public void setSendStatus() {
		mShare.setVisibility(View.GONE);
		mCollect.setVisibility(View.GONE);
		mSendComment.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vcb_iv_share:// 分享
			MyLog.d(TAG, "class=" + mContext.getClass());
			DialogManager.getShareDialog(mContext, (Shareable) mEnity).show();
			break;
		case R.id.vcb_iv_collect:// 收藏
			clickCollect();
			break;
		case R.id.vcb_tv_send:// 发表
			submitComment();
			break;
		}
	}

	/**
	 * 点击收藏
	 * */
	private void clickCollect() {
		Raider raider;
		RaiderBiz biz;
		switch (type) {
		case TYPE_RAIDERS:// 侦探
			raider = (Raider) mEnity;
			biz = RaiderBiz.getInstance(mContext);
			// Toggles the state: a collected raider is removed and shows the empty star; otherwise
			// it is saved and shows the filled star. The notice appears only when an activity was
			// given.
			if (biz.isRaiderCollect(raider)) {// 单击已收藏的
				biz.deleteRaiderFromCollect(raider);
				mCollect.setImageResource(R.drawable.comment_bar_star);
				if (mActivity != null)
					mActivity.showTopNotice("取消收藏");
			} else {// 单击未收藏的
				biz.saveRaiderInCollected(raider);
				mCollect.setImageResource(R.drawable.comment_bar_stared);
				if (mActivity != null)
					mActivity.showTopNotice("收藏成功");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 提交评论
	 * */
	private void submitComment() {
		switch (type) {
		case TYPE_RAIDERS:// 普通的提交评论
		case TYPE_VIDEO:
			submitNormalComment();
			break;
		case TYPE_POST:// 回复别人评论
			submitReplyComment();
			break;
		default:
			break;
		}

		// The keyboard is hidden even when type matches no case and nothing is sent.
		hideInputMethod();

	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
	}

	/** 
	 * 在一级评论区提交评论
	 * */
	private void submitNormalComment() {
		User user = UserBiz.getInstance(mContext).getUser();
		// The text is captured here, before the field is cleared below, so that onFail can put it
		// back.
		MetaData metaData = new MetaData();
		MyLog.d("user", "nick=" + user.getNickName() + ", imageurl="
				+ user.getImageUrl());
		metaData.setUserName(user.getNickName());
		metaData.setUserHeadImage(user.getImageUrl());
		metaData.setPostContent(mComment.getText().toString());

		MyLog.d("submitComment", "mTopicid=" + mTopicId);
		// A parent id of 0L posts a top-level comment, whereas submitReplyComment passes the id of
		// the comment being replied to.
		Cyan.getInstance(mContext).submitComments(
				mTopicId,
				mComment.getText().toString(),
				metaData.toJsonString(),
				0L,
				new Cyan.OnSubmitCommentListener() {

					@Override
					public void onSubmitCommentSuccess() {
						// The comment listener is notified only when an activity was set, because
						// its call sits inside this check.
						if (mActivity != null) {

							mActivity.showTopNotice(mContext.getResources()
									.getString(R.string.comment_success));
							
							if (mCommentListener != null) {
								mCommentListener.onCommentSuccess();
							}
						}
					}

					@Override
					public void onFail(String msg) {
						mComment.setText(metaData.getPostContent());
						if (mActivity != null)
							mActivity.showTopNotice(msg);
					}
				});

		// The field is cleared as soon as the request is issued, not on success. Through
		// onTextChanged, this also switches the bar back to its idle buttons.
		mComment.setText("");
	}

	/**
	 * 在二级评论界面提交评论
	 * */
	private void submitReplyComment() {
		User user = UserBiz.getInstance(mContext).getUser();
		MetaData metaData = new MetaData();
		metaData.setUserName(user.getNickName());
		metaData.setUserHeadImage(user.getImageUrl());
		metaData.setPostContent(mComment.getText().toString());

		// In TYPE_POST the entity is the comment being replied to, and its comment_id becomes the
		// parent of the new comment.
		final Comment comment = (Comment)mEnity;
		Cyan.getInstance(mContext).submitComments(
				mTopicId,
				mComment.getText().toString(),
				metaData.toJsonString(),
				comment.comment_id,
				new Cyan.OnSubmitCommentListener() {

					@Override
					public void onSubmitCommentSuccess() {
						// This path needs setCommentType to have supplied a non-null activity,
						// because both callbacks call it directly.
						mActivity.showTopNotice(mContext.getResources()
								.getString(R.string.comment_success));
						
						if (mReplyListener != null) {
							mReplyListener.onReplySuccess();
						}
					}

					@Override
					public void onFail(String msg) {
						MyLog.d(TAG, "onFail:" + msg);
						mComment.setText(metaData.getPostContent());
						mActivity.showTopNotice(msg);
					}
				});

		mComment.setText("");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * The text length is checked again on every change. For example, deleting the last character
	 * calls setBottomStatus and hides send again.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 有输入内容时显示发送按钮
		if (s.length() > 0) {
			setSendStatus();
		} else {
			setBottomStatus();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Called after a top-level comment is accepted, and only when an activity was set.
	 */
	public interface OnCommentListener {
		/**
		 * 评论成功
		 * */
		public void onCommentSuccess();
	}
	
	/**
	 * Called after a reply is accepted.
	 */
	public interface OnReplyListener{
		/**
		 * 回复评论成功
		 * */
		public void onReplySuccess();
	}

}
