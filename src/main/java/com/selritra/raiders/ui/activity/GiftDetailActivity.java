/*
 * Shows one gift passed in the launching Intent, loads its details in the background, and lets the
 * logged-in user receive it or view its code. getContentView binds the views, builds the title bar
 * and starts loadGiftDetail. That task stores its result in mGiftInfo and hands it to
 * updateDetail, which also sets isRecive from the gift's state. receiveGift reads both fields.
 * With no logged-in user it opens LoginActivity, and before details arrive it only shows a notice.
 * When isRecive is true it reopens the dialog with the stored code. Otherwise it runs a request
 * whose returned code goes into mGiftInfo and the dialog, and the gift is saved to history.
 */
package com.selritra.raiders.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.biz.GiftBiz;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.GiftInfo;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.ui.task.Noticeable;
import com.selritra.raiders.ui.task.TopViewNotice;
import com.selritra.raiders.ui.view.DialogManager;
import com.selritra.raiders.ui.view.GiftDialog;
import com.selritra.raiders.utility.Util;
import com.squareup.picasso.Picasso;

import yingxiongtuan.hbook.us.R;

public class GiftDetailActivity extends TitleActivity implements
		TitleActivity.OnTitleClickListener ,View.OnClickListener,GiftDialog.OnCopyToClipListner{
	private static final String TAG = "GiftDetailActivity";
	/**
	 * Extra key under which callers such as MyGiftActivity put the Serializable Gift to show.
	 */
	public static final String KEY_GIFT = "gift";

	private ImageView mGiftImage;
	private TextView mGiftTitle;
	private TextView mGiftLeft;
	private ImageView mBannerBackground;
	private TextView mDetail;
	private Button mBtGetGift;
	private Gift mGift;
	private GiftDialog mGiftDialog;
	private TextView mTimeLimit;
	private Button mGetGift;
	private Button mDownload;
	/**
	 * True when the stored code can be shown without a new request; updateDetail sets it for state
	 * "4", and a receive sets it when the state is not "5".
	 */
	private boolean isRecive = false;
	/**
	 * Null until loadGiftDetail returns, and receiveGift does nothing but show a notice while it
	 * is null.
	 */
	private GiftInfo mGiftInfo;

	@Override
	public View getContentView() {
		View view = getLayoutInflater()
				.inflate(R.layout.activity_gift_detail, null);

		// Read before loadGiftDetail runs, because its background request passes mGift to
		// getGiftInfo.
		mGift = (Gift) getIntent().getSerializableExtra(KEY_GIFT);
		mGiftImage = (ImageView) view.findViewById(R.id.agd_iv_gift_image);
		mGiftTitle = (TextView) view.findViewById(R.id.agd_tv_gift_title);
		mGiftLeft = (TextView) view.findViewById(R.id.agd_tv_gift_left);
		mTimeLimit = (TextView) view.findViewById(R.id.agd_tv_gift_limit);
		mBannerBackground = (ImageView) view
				.findViewById(R.id.agd_ll_banner_backgroud);
		mDetail = (TextView) view.findViewById(R.id.agd_tv_gift_desc);

		mBtGetGift = (Button) view.findViewById(R.id.agd_bt_get_gift);

		mBtGetGift.setOnClickListener(this);
		// One dialog is reused for every tap and is dismissed in onDestroy.
		mGiftDialog = DialogManager.getGiftDialog(this);

		initTitle();
		loadGiftDetail();
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.agd_bt_get_gift:
			receiveGift();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCopyToClipSuccess() {
		showTopNotice("已复制到剪贴板");
	}

	public void receiveGift() {
		// The login user is read on each tap, so a login finished in LoginActivity is picked up on
		// the next tap.
		User user = UserBiz.getInstance(this).getLoginUser();
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (mGiftInfo == null) {
				showTopNotice("正在加载礼包信息, 请稍等");
			} else {

				if (isRecive) {
					MyLog.d(TAG, "mGiftINfo=" + mGiftInfo.getName() + ", code="
							+ mGiftInfo.getCodeName());
					mGiftDialog.setOnCopyToClipListner(this)
							.setGiftInfo(mGiftInfo)
							.setGiftCode(mGiftInfo.getCodeName()).show();
				} else {
					// Unlike loadGiftDetail, this task reports through the TopViewNotice returned
					// by getNoticeable rather than through the activity.
					new BaseNetTasks(this, true) {

						@Override
						public void onBizResult(Object result) {
							String giftCode = (String) result;
							mGiftInfo.setCodeName(giftCode);
							// Example: after a state "3" gift is received, the code is kept and
							// isRecive becomes true, so the next tap shows the dialog with no
							// request. After a state "5" request, isRecive stays false, so every
							// tap sends a new request.
							isRecive = !mGiftInfo.getState().equals("5");
							mGiftDialog.setOnCopyToClipListner(
									GiftDetailActivity.this)
									.setGiftInfo(mGiftInfo)
									.setGiftCode(giftCode).show();
							// The Gift from the Intent is saved, not the loaded GiftInfo.
							GiftBiz.getInstance(GiftDetailActivity.this)
									.saveGiftInHistory(mGift);
						}

						@Override
						public Object execBizTask() {
							// State "5" goes to taoGift and every other state goes to receiveGift;
							// both get the same GiftInfo and the user captured at tap time.
							if(mGiftInfo.getState().equals("5"))return GiftBiz.getInstance(GiftDetailActivity.this).taoGift(mGiftInfo, user);
							
							return GiftBiz.getInstance(GiftDetailActivity.this)
									.receiveGift(mGiftInfo, user);
						}

						@Override
						public Noticeable getNoticeable() {
							return new TopViewNotice(GiftDetailActivity.this);
						}
					}.startTask();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared dialog so it is not left showing over a destroyed activity.
		mGiftDialog.dismiss();
	}

	public void updateDetail(GiftInfo giftInfo) {
		// The same icon URL fills both the banner and the gift image, each showing the loading
		// placeholder until the image arrives.
		Picasso.with(this).load(giftInfo.getIcon())
				.placeholder(R.drawable.image_loading)
				.into(mBannerBackground);

		Picasso.with(this).load(giftInfo.getIcon())
				.placeholder(R.drawable.image_loading)
				.into(mGiftImage);
		mGiftTitle.setText(giftInfo.getName());
		// Example: 12 left of 50 shows the gift_left string followed by "12/50".
		mGiftLeft.setText(getString(R.string.gift_left) + giftInfo.getLeftCount()
				+ "/" + giftInfo.getTotalCount());
		mTimeLimit.setText(giftInfo.getEndDate());
		mDetail.setText(giftInfo.getFormatDesc(this));
		// A state other than "5", "3" or "4" leaves the button text and isRecive as they were.
		if (giftInfo.getState().equals("5")) {
			mBtGetGift.setText("我要淘号");
			isRecive = false;
		} else if (giftInfo.getState().equals("3")) {
			mBtGetGift.setText("领取礼包");
			isRecive = false;
		} else if (giftInfo.getState().equals("4")) {
			mBtGetGift.setText("查看礼包");
			isRecive = true;
		}

	}

	/**
	 * Runs even without a logged-in user, in which case null is passed as the user to getGiftInfo.
	 */
	private void loadGiftDetail() {
		User user = UserBiz.getInstance(this).getLoginUser();
		new BaseNetTasks(this, true) {

			@Override
			public void onBizResult(Object result) {
				GiftInfo giftInfo = (GiftInfo) result;
				mGiftInfo = giftInfo;
				updateDetail(giftInfo);
			}

			@Override
			public BgNoticeable getBgNoticeable() {
				// The activity itself serves as this task's BgNoticeable.
				return GiftDetailActivity.this;
			}

			public Object execBizTask() {
				return GiftBiz.getInstance(GiftDetailActivity.this)
						.getGiftInfo(mGift, user);
			};
		}.startTask();
	}

	private void initTitle() {
		setTitleText(getString(R.string.title_gift));

		ImageView leftImageView = new ImageView(this);
		leftImageView.setImageResource(R.drawable.title_left_arrow);
		leftImageView.setContentDescription(getString(R.string.title_back));
		// The back arrow is sized 11 by 18, converted to pixels by Util.getPx.
		setTitleView(LEFT_IMAGEVIEW1, leftImageView,
				Util.getPx(this, 11), Util.getPx(this, 18));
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

}
