/*
 * Shows one post as a header: initView inflates the layout once, and loadData later fills the
 * avatar, title, author, date, text and a column of attached images from the Comment's metadata
 * JSON. The praise, comment and share rows all route through onClick. Praising calls the Cyan
 * comment API and updates the count and icon on success, while commenting opens
 * ReplyCommentActivity. loadData, onClick and doPraise all read mComment and mTopicId, so they
 * rely on the four-argument constructor, which sets both before initView runs.
 */
package com.selritra.raiders.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.entity.MetaData;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.activity.ReplyCommentActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.utility.Util;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@SuppressLint("NewApi")
public class PostHeader extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "PostHeader";
	private TextView mPostTitle;
	private TextView mPostDate;
	private TextView mPostContent;
	private TextView mUserName;
	private ImageView mUserImage;
	private LinearLayout mImageList;
	private TextView mPraiseCount;
	private TextView mCommentCount;
	private LinearLayout mPraise;
	private LinearLayout mPostComment;
	private LinearLayout mShare;
	/**
	 * Set only after a praise request succeeds; once true, later taps on the praise row send no
	 * request.
	 */
	private boolean isPraised = false;
	private ImageView mPraiseImg;
	private Comment mComment;
	private long mTopicId;
	private TitleActivity mActivity;
	public PostHeader(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public PostHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public PostHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * The fields are assigned before initView so that its null check on mComment sees the comment
	 * and fills the praise and reply counts; the other constructors leave mComment null and skip
	 * that step.
	 */
	public PostHeader(Context context,Comment comment,long topicId,TitleActivity activity) {
		super(context);
		this.mComment = comment;
		this.mTopicId = topicId;
		this.mActivity = activity;
		initView();
	}



	public void initView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_header, null);
		mUserImage = (ImageView)contentView.findViewById(R.id.vph_iv_user_image);
		mUserName = (TextView)contentView.findViewById(R.id.vph_tv_nickname);
		mPostDate = (TextView)contentView.findViewById(R.id.vph_tv_post_date);
		mPostTitle = (TextView)contentView.findViewById(R.id.vph_tv_post_title);
		mPostContent = (TextView)contentView.findViewById(R.id.vph_tv_post_content);
		mImageList = (LinearLayout)contentView.findViewById(R.id.vph_ll_image_list);
		mPraise = (LinearLayout)contentView.findViewById(R.id.vph_ll_post_praise);
		mPraiseCount = (TextView)contentView.findViewById(R.id.vph_tv_praise_count);
		mPostComment = (LinearLayout)contentView.findViewById(R.id.vph_ll_post_comment);
		mCommentCount = (TextView)contentView.findViewById(R.id.vph_ll_comment_count);
		mShare = (LinearLayout)contentView.findViewById(R.id.vph_ll_share);
		mPraiseImg = (ImageView)contentView.findViewById(R.id.vph_iv_raider_img);
		
		
		mPraise.setOnClickListener(this);
		mPostComment.setOnClickListener(this);
		mShare.setOnClickListener(this);
		
		if (mComment != null) {
			mPraiseCount.setText(mComment.support_count+"");
			mCommentCount.setText(mComment.reply_count+"");
		}
		
		// The inflated tree becomes this layout's child; because it was inflated with a null
		// parent, addView gives it this LinearLayout's default layout params.
		addView(contentView);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.vph_ll_post_praise:
			doPraise();
			break;
		case R.id.vph_ll_post_comment:
			// Sends the topic id, the comment id, the whole Comment and the post comment type, so
			// the reply screen knows which topic and comment it belongs to.
			Intent intent = new Intent(getContext(),ReplyCommentActivity.class);
			intent.putExtra("topic_id", mTopicId);
			intent.putExtra("comment_id", mComment.comment_id);
			intent.putExtra("comment_object", mComment);
			intent.putExtra("comment_type", CommentBar.TYPE_POST);
			getContext().startActivity(intent);
			break;
		case R.id.vph_ll_share:
			break;
		}
	}
	
	
	/**
	 * 执行点赞操作
	 */
	private void doPraise(){
		if(isPraised){
			return;
		}
		Cyan.getInstance(getContext()).commentPraise(mTopicId, mComment.comment_id, new Cyan.OnCommentPraiseListener() {
			
			@Override
			public void onCommentPraiseSuccess(CommentActionResp data) {
				// The shown count is derived from the count at load time, and
				// mComment.support_count itself is not changed; for example, 5 praises display as
				// 6.
				long count = mComment.support_count + 1;
				mPraiseCount.setText(count+"");
				mActivity.showTopNotice("点赞成功");
				mPraiseImg.setImageResource(R.drawable.praise_after);
				isPraised = true;
			}
		});
		

		
	}
	
	
	public void updateCommentCount(int count){
		mCommentCount.setText(""+count);
	}
	
	
	public void loadData(){
		// Clears earlier image views so that calling loadData again does not stack duplicate
		// images.
		mImageList.removeAllViews();
		MetaData metaData = new MetaData();
		metaData.parseJson(mComment.metadata);
		
		// A null or empty avatar URL falls back to a fixed default image URL, so the avatar slot
		// always starts a load.
		if(metaData.getUserHeadImage() != null && !metaData.getUserHeadImage().equals("")){
			MyLog.d("PostHeader","imageurl="+metaData.getUserHeadImage());
			Picasso.with(getContext()).load(metaData.getUserHeadImage()).placeholder(R.drawable.image_loading).into(mUserImage);
		}else{
			Picasso.with(getContext()).load("http://0d077ef9e74d8.cdn.sohucs.com/73ccabfe19e3cab98b673a16ba500d0e_default_1433315144348_png").placeholder(R.drawable.image_loading).into(mUserImage);
		}
		mPostTitle.setText(metaData.getPostTitle());
		mUserName.setText(metaData.getUserName());
		mPostDate.setText(RaiderUtil.formatTime(mComment.create_time));
		mPostContent.setText(metaData.getPostContent());
		ArrayList<String> images = metaData.getmAttachImage();
		// Each attachment gets its own ImageView, appended to the list at once; Picasso fills it
		// asynchronously and shows the loading placeholder until then.
		for(int i =0;i<images.size();i++){
			ImageView img = new ImageView(getContext());
			Picasso.with(getContext()).load(images.get(i)).placeholder(R.drawable.image_loading).transform(new Transformation(){

				@Override
				public Bitmap transform(Bitmap source) {
					int width = source.getWidth();
					int height = source.getHeight();
					
					int transWidth = Util.getScreenWidth(getContext());
					// Scales to the screen width and keeps the aspect ratio, with the product
					// taken in int arithmetic before dividing. For example, a 400×300 source on a
					// 1080-pixel screen gives 300*1080/400 = 810, so both scale factors are 2.7.
					int transHeight = height*transWidth/width;
					
					
					float scaleWidth = ((float) transWidth) / width;
					float scaleHeight = ((float) transHeight) / height;
					// 取得想要缩放的matrix参数
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					// 得到新的图片
					Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
					// Picasso requires a transformation to recycle the source when it returns a
					// different bitmap; createBitmap may return the source itself, which must not
					// be recycled.
					if (bitmap != source) {
						source.recycle();
					}
					return bitmap;
				}

				@Override
				public String key() {
					return "square()";
				}
				
			}).into(img);
			mImageList.addView(img);
		}
		
	}
	
	
	
	

}
