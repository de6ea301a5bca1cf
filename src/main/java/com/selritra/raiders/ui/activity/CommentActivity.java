/*
 * Shows a paged list of Cyan comments for one topic, with a CommentBar for posting comments or
 * replies. getContentView reads the topic id, comment id, a serialized object and the comment type
 * from intent extras, then wires the list, adapter and bar and loads page 1. Pulling down or a
 * successful post reloads page 1 and replaces the list. Pulling up requests the page after
 * mCurrentPage and appends it. mCurrentPage changes only when a load succeeds. Subclasses reach
 * the adapter, bar and ids through the protected getters and can override setCommentBar and
 * loadComment.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.adapter.CommentAdapter;
import com.selritra.raiders.ui.view.CommentBar;
import com.selritra.raiders.ui.view.fresh.PullToRefreshBase;
import com.selritra.raiders.ui.view.fresh.PullToRefreshListView;
import com.selritra.raiders.utility.Util;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.io.Serializable;
import java.util.List;

import yingxiongtuan.hbook.us.R;

public class CommentActivity extends TitleActivity implements TitleActivity.OnTitleClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,CommentBar.OnCommentListener, CommentBar.OnReplyListener{
	private static final String TAG = "CommentActivity"; 
	/**
	 * Last page loaded successfully; pull-up asks for the page after it.
	 */
	private int mCurrentPage = 1;
	protected CommentAdapter mCommentAdapter;
	protected CommentBar mCommentBar;
	
	private ListView mCommentListView;
	protected PullToRefreshListView mPullToRefreshListView;
	protected long mTopicId;
	protected long mCommentId;
	protected Serializable mObject;
	protected int mCommentType = 0;
//	mCommentType用来区分不同的评论形式
//	0:普通评论
//	1:回复评论
	public static final int COMMENT_TYPE_NORMAL = 0;
	public static final int COMMENT_TYPE_REPLY = 1;
	
//	Intent参数的key, id没有就传0
	public static final String KEY_TOPIC_ID = "topic_id";
	public static final String KEY_COMMENT_ID = "comment_id";
	public static final String KEY_COMMENT_OBJECT = "comment_object";
	public static final String KEY_COMMENT_TYPE = "comment_type";

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected CommentAdapter getAdater() {
		return mCommentAdapter;
	}
	
	protected long getTopicId() {
		return mTopicId;
	}
	
	protected long getCommentId() {
		return mCommentId;
	}
	
	@Override
	public View getContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.activity_comment, null);
		// Missing topic or comment ids default to 0.
		mTopicId = getIntent().getLongExtra(KEY_TOPIC_ID, 0);
		mCommentId = getIntent().getLongExtra(KEY_COMMENT_ID, 0);
		mObject = getIntent().getSerializableExtra(KEY_COMMENT_OBJECT);
		mCommentType = getIntent().getIntExtra(KEY_COMMENT_TYPE, CommentActivity.COMMENT_TYPE_NORMAL);
		mPullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.ac_prlv_commentlist);
		mPullToRefreshListView.setOnRefreshListener(this);
		mCommentListView = mPullToRefreshListView.getRefreshableView();
		mCommentAdapter = new CommentAdapter(this);
		mCommentAdapter.setTopicID(mTopicId);
		mCommentListView.setAdapter(mCommentAdapter);
		mCommentBar = (CommentBar) contentView.findViewById(R.id.ac_ct_commentbar);
		setCommentBar();
		// Only this first load shows the loading notice; refreshes run silently behind the pull
		// indicator.
		loadComment(mCurrentPage, true, true);
		initTitle();
		return contentView;
	}
	
	protected CommentBar getCommentBar() {
		return mCommentBar;
	}
	
	/**
	 * Passes the intent's object and comment type to the bar so it knows whether it posts a normal
	 * comment or a reply.
	 */
	protected void setCommentBar() {
		mCommentBar.setCommentType(mObject, mCommentType, this, CommentBar.MODE_NULL);
		mCommentBar.setTopicId(mTopicId);
		mCommentBar.setOnCommentListener(this);
		mCommentBar.setOnReplyListener(this);
	}
	
	@Override
	public void onReplySuccess() {
		// Reloads page 1, because comments come newest first and the new reply belongs at the top.
		loadComment(1, true, false);
	}

	@Override
	public void onCommentSuccess() {
		loadComment(1, true, false);
	}
	
	/**
	 * isRefresh true replaces the adapter's data, and false appends to it. The page number is
	 * recorded only on success.
	 */
	protected void loadComment(final int page, final boolean isRefresh, boolean isShowNotice) {
		MyLog.d(TAG, "loadComment");
		if(isShowNotice) {
			showNotice("加载中...", -1, false);
		}
		Cyan.getInstance(CommentActivity.this).loadComments(mTopicId, page, new Cyan.OnGetCommentListener() {

			@Override
			public void onGetCommentsSuccess(List<Comment> comments) {
				if(isRefresh) {
					mCommentAdapter.setData(comments);
					// Example: with page 2 shown, a failed request for page 3 leaves mCurrentPage
					// at 2, so the next pull-up asks for page 3 again.
					setCurrentPage(page);
				} else {
					mCommentAdapter.addData(comments);
					setCurrentPage(page);
				}
				// The refresh indicator is stopped and the notice hidden on both the success and
				// the failure path, so the list never stays stuck in its loading state.
				mPullToRefreshListView.onRefreshComplete();
				hideNotice();
			}

			@Override
			public void onFail(String message) {
				mPullToRefreshListView.onRefreshComplete();
				hideNotice();
			}
		});
	}
	
	protected void setCurrentPage(int page) {
		mCurrentPage = page;
	}
	
	private void initTitle(){
		setTitleText(getString(R.string.title_comment));
		requestShowTitle();
		ImageView leftIcon = new ImageView(this);
		leftIcon.setImageResource(R.drawable.title_grey_left_arrow);
		leftIcon.setContentDescription(getString(R.string.title_back));
		// 0: 标题栏左侧按钮
		setTitleView(LEFT_IMAGEVIEW1, leftIcon, Util.getPx(this, 11), Util.getPx(this, 18));
		setTitleColor(Color.WHITE);
		// An opaque grey title text on the white title bar.
		setTitleTextColor(0xFF848484);
		setOnTitleClickListener(this);
	}
	
	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case LEFT_IMAGEVIEW1:
			onActivityFinish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadComment(1, true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Appends the next page rather than replacing the list.
		loadComment(mCurrentPage+1, false, false);
	}
}
