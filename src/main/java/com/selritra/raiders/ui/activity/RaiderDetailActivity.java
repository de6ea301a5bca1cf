/*
 * Shows one raider (guide) in a list with a title/source/date header, a footer holding the praise
 * button, an original-source link and a banner ad, plus a comment bar and a title-bar comment
 * counter. getContentView reads the raider from the launching intent, builds the views, then
 * starts two independent loads: loadRaider fills the header and then fetches the body items, and
 * loadTopicID fetches the comment topic that reveals the comment bar and counter. Praise and
 * comment actions change the in-memory raider, which onActivityFinish hands back as the activity
 * result together with the position it was started with.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.biz.UtilBiz;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.RaiderContentItem;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.replace.Advert;
import com.selritra.raiders.replace.IAdvert;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.adapter.RaiderContentAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.ui.view.CommentBar;
import com.selritra.raiders.utility.Util;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class RaiderDetailActivity extends TitleActivity implements
		TitleActivity.OnTitleClickListener, CommentBar.OnCommentListener, IWeiboHandler.Response {
	public static final String TAG = "RaiderDetailActivity";
	public static final String KEY_RAIDRE = "raider";
	public static final String KEY_POSITION = "position";
	public static final String KEY_ISLOAD_RAIDER = "is_loadraider";

	private ListView mRaiderContent;
	private RaiderContentAdapter mContentAdapter;

	private TextView mRaiderTitle;
	private TextView mRaiderDate;

	private View mPraise;
	private ImageView mPraiseImage;
	private TextView mPraiseCount;
	private View mViewOriginal;
	private TextView mRaiderSource;

	/**
	 * Starts as the raider passed in the intent and is replaced by the fetched copy when
	 * isLoadRaider is set; it is returned to the caller on finish.
	 */
	private Raider mRaider;
	private CommentBar mCommentBar;
	/**
	 * Stays 0 until a topic load succeeds; read when opening the comment screen.
	 */
	private long mCyanTopicId;
	private TextView mCommentCount;
	/**
	 * Set only after the server confirms a praise, so later taps in this activity send nothing.
	 */
	private boolean isPriase = false;

	private int mPosition;

	private RaiderBiz mRaiderBiz;

	/**
	 * When true, the passed raider is treated as incomplete and is fetched again before the UI is
	 * filled.
	 */
	private boolean isLoadRaider;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getContentView() {
		mRaiderBiz = RaiderBiz.getInstance(this);
		mRaider = (Raider) getIntent().getSerializableExtra(KEY_RAIDRE);
		mPosition = getIntent().getIntExtra(KEY_POSITION, 0);
		isLoadRaider = getIntent().getBooleanExtra(KEY_ISLOAD_RAIDER, false);

		// The extra must be present: mRaider is dereferenced here and by every later step.
		MyLog.d(TAG, "mRaider=" + mRaider.toString());
		View contentView = getLayoutInflater().inflate(
				R.layout.activity_raider_detail, null);
		mRaiderContent = (ListView) contentView.findViewById(R.id.ard_lv_content);
		mContentAdapter = new RaiderContentAdapter(this);

		View header = getLayoutInflater().inflate(R.layout.view_contentitem_header, null);
		mRaiderTitle = (TextView) header.findViewById(R.id.vch_tv_title);
		mRaiderSource = (TextView) header.findViewById(R.id.vch_tv_source);
		mRaiderDate = (TextView) header.findViewById(R.id.vch_tv_date);
		// Header and footer are added before setAdapter below, which older ListView versions
		// require.
		mRaiderContent.addHeaderView(header);

		View footer = getLayoutInflater().inflate(R.layout.view_contentitem_footer, null);
		mRaiderContent.addFooterView(footer);

		mPraise = footer.findViewById(R.id.vcf_ll_praise);
		mPraiseImage = (ImageView) footer.findViewById(R.id.vcf_ll_praise_img);
		mPraiseCount = (TextView) footer.findViewById(R.id.vcf_ll_praise_count);
		mViewOriginal=footer.findViewById(R.id.vcf_tv_origin);

		LinearLayout adGroup = (LinearLayout) footer
				.findViewById(R.id.vcf_ll_adgroup);
		IAdvert advert = Advert.getInstance(this);
		advert.showBanner(adGroup);

		mPraise.setOnClickListener(this);
		mViewOriginal.setOnClickListener(this);

		mRaiderContent.setAdapter(mContentAdapter);

		mCommentBar = (CommentBar) contentView
				.findViewById(R.id.ard_ct_commentbar);
		// Kept hidden until loadTopicID succeeds and gives the bar its topic id and comment type.
		mCommentBar.setVisibility(View.INVISIBLE);
		mCommentBar.setOnCommentListener(this);
		initTitle();
		loadRaider();
		loadTopicID();
		return contentView;
	}

	public void loadRaider() {
		MyLog.d(TAG, "loadRaider:" + isLoadRaider);
		if (isLoadRaider) {
			showNotice(getString(R.string.loading));
			new BaseNetTasks(this, true) {

				@Override
				public void onBizResult(Object bizResult) {
					hideNotice();
					// The list must hold at least one raider; only the first is used and it
					// replaces mRaider before the UI is updated.
					ArrayList<Raider> raiders = (ArrayList<Raider>) bizResult;
					mRaider = raiders.get(0);
					updateUi();
					loadRaiderDetail();

				}

				@Override
				public Object execBizTask() {
					// The false flag selects the summary fetch; loadRaiderDetail passes true to
					// get the content items.
					return mRaiderBiz.getRaiderDetailByID(mRaider, false);
				}

				@Override
				public void onFail(String message) {
					hideNotice();
				}

				@Override
				public void onFinish() {

				}

				@Override
				public BgNoticeable getBgNoticeable() {
					return RaiderDetailActivity.this;
				}

			}.startTask();
		} else {
			// Both branches end in updateUi then loadRaiderDetail, so the body is only requested
			// once mRaider is final.
			updateUi();
			loadRaiderDetail();
		}

	}

	public void updateUi() {
		mRaiderBiz.saveRaiderInHistory(mRaider);
		mRaiderTitle.setText(mRaider.getTitle());
		mRaiderDate.setText(mRaider.getDate());
		mPraiseCount.setText(mRaider.getDingCount() + "");
		mRaiderSource.setText(mRaider.getFrom());
		mRaiderBiz.saveRaiderInHistory(mRaider);
	}

	public void loadTopicID() {
		Cyan cyan = Cyan.getInstance(this);
		// The topic key is "7_" followed by the raider id, e.g. id 42 gives "7_42".
		cyan.loadTopicID("7_" + mRaider.getId(),
				new Cyan.OnGetTopicListener() {

					@Override
					public void onGetTopicSuccess(TopicLoadResp data) {
						MyLog.d(TAG, "onGetTopicSuccess");
						MyLog.d("sohu", "data.topicid=" + data.topic_id);
						mCyanTopicId = data.topic_id;

						mCommentBar.setTopicId(data.topic_id);

						mCommentBar.setCommentType(mRaider, CommentBar.TYPE_RAIDERS,
								RaiderDetailActivity.this, CommentBar.MODE_SHARE);

						mCommentBar.setVisibility(View.VISIBLE);
						// initRight must run before the count is set, because it creates
						// mCommentCount; each successful load inflates a fresh counter view.
						initRight();
						mCommentCount.setText(data.cmt_sum + "");

					}

					@Override
					public void onFail(String message) {
					}
				});
	}

	private void initRight() {
		View rightView = getLayoutInflater().inflate(
				R.layout.view_title_comment, null);
		mCommentCount = (TextView) rightView.findViewById(R.id.vtc_tv_count);
		setTitleView(RIGHT_IMAGEVIEW1, rightView, Util.getPx(this, 30),
				Util.getPx(this, 22));
	}

	@Override
	public void onCommentSuccess() {
		// Reloads the topic so the title-bar counter shows the new comment total.
		loadTopicID();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.vcf_ll_praise:
				doPraise();
				break;
			case R.id.vcf_tv_origin:
				RaiderUtil.openWebBrower(this, mRaider.getFromUrl());
				break;
		}
	}

	private void doPraise() {
		if (isPriase == false) {
			new BaseNetTasks(this) {

				@Override
				public void onBizResult(Object bizResult) {
					boolean result = (Boolean) bizResult;
					MyLog.d(TAG, "result=" + result);
					if (result) {
						playPraiseAnimation();
					}
				}

				@Override
				public Object execBizTask() {
					return UtilBiz.getInstance(RaiderDetailActivity.this).praise(
							"7", mRaider.getId() + "");
				}
			}.execute();
		}

	}

	private void playPraiseAnimation() {
		// Updates the local count instead of refetching, so the raider returned in
		// onActivityFinish carries the new value.
		mRaider.setDingCount(mRaider.getDingCount() + 1);
		mPraiseCount.setText(mRaider.getDingCount() + "");
		mPraiseImage.setImageResource(R.drawable.praise_after);
		isPriase = true;
		showTopNotice("点赞成功");
	}

	private void initTitle() {
		ImageView leftImageView = new ImageView(this);
		String[] title = getResources().getStringArray(R.array.type_name);
		// The title is always the first entry of the type_name array, not the raider's title.
		setTitleText(title[0]);
		leftImageView.setImageResource(R.drawable.title_left_arrow);
		leftImageView.setContentDescription(getString(R.string.title_back));
		setTitleView(LEFT_IMAGEVIEW1, leftImageView, Util.getPx(this, 11),
				Util.getPx(this, 18));
		setOnTitleClickListener(this);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		loadRaider();
		loadTopicID();
	}

	public void loadRaiderDetail() {
		MyLog.d(TAG, "loadRaiderDetail");
		new BaseNetTasks(this) {

			@Override
			public void onBizResult(Object bizResult) {
				ArrayList<RaiderContentItem> raiderContentItemList = (ArrayList<RaiderContentItem>) bizResult;
				// Stored on the raider as well as the adapter, so the content travels with the
				// raider returned as the activity result.
				mRaider.setmContent(raiderContentItemList);
				mContentAdapter.setData(raiderContentItemList);
			}

			@Override
			public Object execBizTask() {
				return mRaiderBiz.getRaiderDetailByID(mRaider, true);
			}

			@Override
			public BgNoticeable getBgNoticeable() {
				return RaiderDetailActivity.this;
			}

		}.startTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.d(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MyLog.d(TAG, "onNewIntent=" + intent.toString());
		super.onNewIntent(intent);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		MyLog.d(TAG, "onResponse:" + baseResp.errMsg);
		switch (baseResp.errCode) {
			default:
				break;
		}

	}

	@Override
	protected void onActivityFinish() {
		MyLog.d("raiderding", "onActivityFinish");
		Intent resultIntent = new Intent();
		resultIntent.putExtra(KEY_RAIDRE, mRaider);
		resultIntent.putExtra(KEY_POSITION, mPosition);
		// Result code 1 carries the possibly changed raider and the launch position back to the
		// starting activity.
		setResult(1, resultIntent);
		finish();
		overridePendingTransition(R.anim.activity_hold,
				R.anim.activity_out_left);
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
			case LEFT_IMAGEVIEW1:
				onActivityFinish();
				break;
			// The right title view exists only after a topic load succeeded, so mCyanTopicId is
			// already set when this branch runs.
			case RIGHT_IMAGEVIEW1:
				Intent commentIntent = new Intent(RaiderDetailActivity.this,
						CommentActivity.class);
				commentIntent.putExtra(CommentActivity.KEY_TOPIC_ID,
						mCyanTopicId);
				commentIntent.putExtra(CommentActivity.KEY_COMMENT_OBJECT,
						mRaider);
				commentIntent.putExtra(CommentActivity.KEY_COMMENT_TYPE,
						CommentBar.TYPE_RAIDERS);
				startActivity(commentIntent);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
