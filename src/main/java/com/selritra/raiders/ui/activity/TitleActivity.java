/*
 * Abstract base activity that wraps each screen in a shared frame. The frame has a title bar with
 * five optional slots, a text notice strip, a network notice area, an animated top notice, and a
 * content area that is filled from the subclass's getContentView() in onCreate. Clicks on the
 * slots are turned into the slot constants and passed to the one registered OnTitleClickListener.
 * Taps on the notice areas go through onBackgroudClick, which refreshes only if the last
 * showNotice asked for it. Going back closes the activity with an exit animation chosen by
 * setFinishMode.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.task.BgNoticeable;

import java.util.List;

import yingxiongtuan.hbook.us.R;

@SuppressLint("NewApi")
public abstract class TitleActivity extends BaseActivity implements View.OnClickListener, BgNoticeable, Animation.AnimationListener{
	private static final String TAG = "TitleActivity";


	/**
	 * Slot ids used in both directions: setTitleView(RIGHT_IMAGEVIEW1, ...) fills the slot whose
	 * clicks later report 1 to onTitleClick.
	 */
	public static final int LEFT_IMAGEVIEW1 = 0;
	public static final int RIGHT_IMAGEVIEW1 = 1;
	public static final int RIGHT_IMAGEVIEW2 = 2;
	public static final int RIGHT_TEXTVIEW1 = 3;
	public static final int LEFT_TEXTVIEW1 = 4;
	/**
	 * Read by onActivityFinish. Any other value still finishes the activity, but with no
	 * overridden transition.
	 */
	public static final int FINISH_MODE_RIGHT_OUT = 0; 
	public static final int FINISH_MODE_BOTTOM_OUT = 1; 
	private int mFinishMode = FINISH_MODE_RIGHT_OUT;
	
	private ViewGroup mTextNoticeGroup;
	private TextView mTextNotice;
	private ImageView mImageNotice;
	
	private TextView mTitle;
	private ViewGroup mTitleViewGroup;
	private LinearLayout mLeftContainer1;
	private LinearLayout mLeftContainerText1;
	private LinearLayout mRightContainer1;
	private LinearLayout mRightContainer2;
	private LinearLayout mRightContainerText1;
	private View mNoticeBackgroud;
	private ImageView mNoticeImage;
	private FrameLayout mContent;
	private boolean isActive = true;
	private TextView mTopNotice;
	/**
	 * One animation instance is shared by every showTopNotice call, so a new call restarts it
	 * rather than queuing behind the old one.
	 */
	private Animation mTopNoticeAnimation;
	
	private Animation mTopIn;
	private Animation mTopOut;
	private Animation mStay;
	/**
	 * Takes effect at the next onActivityFinish. The default is FINISH_MODE_RIGHT_OUT.
	 */
	protected void setFinishMode(int finishMode){
		mFinishMode = finishMode;
	}
	private OnTitleClickListener mOnTitleClickListener;
	/**
	 * Receives a slot constant (0 to 4), not the clicked view's resource id.
	 */
	public static interface OnTitleClickListener{
		void onTitleClick(int id);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			savedInstanceState.remove("android:support:fragments");
		}
		setContentView(R.layout.activity_title);
		
		mLeftContainer1 = (LinearLayout)findViewById(R.id.at_ll_left1);
		mRightContainer1 = (LinearLayout)findViewById(R.id.at_ll_right1);
		mRightContainer2 = (LinearLayout)findViewById(R.id.at_ll_right2);
		mRightContainerText1 = (LinearLayout)findViewById(R.id.at_ll_right_text1);
		mLeftContainerText1 = (LinearLayout)findViewById(R.id.at_ll_left_text1);
		
		// All five slots share this activity as their listener. onClick tells them apart by view
		// id.
		mLeftContainer1.setOnClickListener(this);
		mRightContainer1.setOnClickListener(this);
		mRightContainer2.setOnClickListener(this);
		mRightContainerText1.setOnClickListener(this);
		mLeftContainerText1.setOnClickListener(this);
		
		mNoticeBackgroud = findViewById(R.id.at_ll_net_notify);
		mNoticeImage = (ImageView)findViewById(R.id.at_iv_net_image);
		mNoticeBackgroud.setOnClickListener(this);
		
		mTextNoticeGroup = (ViewGroup)findViewById(R.id.at_ll_text_notify);
		mTextNoticeGroup.setOnClickListener(this);
		mTextNotice = (TextView)findViewById(R.id.at_tv_text_notivy);
		mImageNotice = (ImageView)findViewById(R.id.at_iv_logo);
		mTopNotice = (TextView)findViewById(R.id.at_tv_top_notice);
		// The listener is needed so onAnimationEnd can hide the top notice after each run.
		mTopNoticeAnimation = AnimationUtils.loadAnimation(this, R.anim.top_notice_anim);
		mTopNoticeAnimation.setAnimationListener(this);
		// Must come after the five containers are looked up. Every slot starts GONE until
		// setTitleView makes it visible.
		hideAllTitleView();
		
		mTitle = (TextView)findViewById(R.id.at_tv_title);
		mTitleViewGroup = (ViewGroup)findViewById(R.id.at_rl_title);
		
		// getContentView is called once, after the title fields are set, so a subclass may call
		// setTitleText or requestNoTitle from inside it.
		mContent = (FrameLayout) findViewById(R.id.at_ll_content);
		mContent.addView(getContentView());
	}
	
	/**
	 * The text stays on screen for one run of the animation; onAnimationEnd then makes it
	 * INVISIBLE again.
	 */
	public void showTopNotice(String topnotice){
		mTopNotice.setVisibility(View.VISIBLE);
		mTopNotice.setText(topnotice);
		
		mTopNotice.startAnimation(mTopNoticeAnimation);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
	@Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    }
    
    @Override
    protected void onPause() {
    	super.onPause();

    }
    
    @Override
    protected void onStop() {
    	super.onStop();

    }
	
    //判断app是否在前台
    public boolean isAppOnForeground(){
    	String packageName = this.getPackageName();
    	String topActivityClassName = getTopActivityName();
    	MyLog.d(TAG, "topActivityClassName=" + topActivityClassName);
    	// True only when the frontmost activity's class name starts with one of three fixed
    	// prefixes. packageName is checked only for null and is not compared with the class name.
    	if(packageName != null && topActivityClassName != null && (topActivityClassName.startsWith("com.selritra.raiders") || topActivityClassName.startsWith("com.tda") || topActivityClassName.startsWith("com.fw.ttze"))){
    		return true;
    	}else{
    		return false;
    	}
    }
    //取得栈顶最新运行Activity的全名
    private String getTopActivityName(){
    	String result = null;
    	ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
    	// Asks for a single task, the most recent one, whose topActivity is the activity currently
    	// in front.
    	List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
    	if(runningTaskInfos!=null){
    		ComponentName topActivity = runningTaskInfos.get(0).topActivity;
    		result = topActivity.getClassName();
    	}
    	return result;
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE rather than GONE, so the notice keeps its layout space and the content below
		// does not shift.
		mTopNotice.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	
		
	}
	
    @Override
	public void showNotice(String message) {
		
		// -1 means keep the current notice image, and false means a tap on the notice does
		// nothing.
		showNotice(message, -1,false);
	}
	
	@Override
	public void showNotice(String message,int resID){
		showNotice(message, resID,false);
	}
	
	@Override
	public void showNotice(String message, int resID,boolean isRefresh) {
		mTextNoticeGroup.setVisibility(View.VISIBLE);
		mTextNotice.setText(message);
		// -1 is the marker for leaving the previously set image in place.
		if (resID != -1){
			mImageNotice.setImageResource(resID);
		}
		// Kept until the next showNotice call; onBackgroudClick reads it to decide whether a tap
		// triggers onRefresh.
		mIsRefresh = isRefresh;
	}
	@Override
	public void hideNotice() {
		MyLog.d(TAG, "hideNotice");
		// Does not reset mIsRefresh, so a hidden notice keeps the refresh setting of the last
		// showNotice.
		mTextNoticeGroup.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRefresh(){
		 // Switches the network notice image to the loading drawable. Subclasses can override this
		 // to do the actual reload.
		 mNoticeImage.setImageResource(R.drawable.bg_loading);
	}

	private boolean mIsRefresh = false;
	/**
	 * Reached from taps on both notice areas. It does nothing unless the last showNotice passed
	 * isRefresh true.
	 */
	public void onBackgroudClick(){
		if (mIsRefresh){
			onRefresh();
		}
	}
	

	@Override
	public void onClick(View v) {

		// With no listener registered, every click is ignored, including taps on the notice areas,
		// so refreshing on tap also needs a listener.
		if (mOnTitleClickListener != null){
			switch(v.getId()){
			case R.id.at_ll_left1:
				mOnTitleClickListener.onTitleClick(LEFT_IMAGEVIEW1);
				break;
			case R.id.at_ll_right1:
				mOnTitleClickListener.onTitleClick(RIGHT_IMAGEVIEW1);
				break;
			case R.id.at_ll_right2:
				mOnTitleClickListener.onTitleClick(RIGHT_IMAGEVIEW2);
				break;
			case R.id.at_ll_right_text1:
				mOnTitleClickListener.onTitleClick(RIGHT_TEXTVIEW1);
				break;
			case R.id.at_ll_left_text1:
				mOnTitleClickListener.onTitleClick(LEFT_TEXTVIEW1);
				break;
			case R.id.at_ll_net_notify:
				onBackgroudClick();
				break;
			case R.id.at_ll_text_notify:
				onBackgroudClick();
				break;
			}

		}
		
	}
	
	public void setTitleText(String string){
		mTitle.setText(string);
	}
	public void requestNoTitle(){
		mTitleViewGroup.setVisibility(View.GONE);
	}
	
	private void hideAllTitleView(){
		mLeftContainer1.setVisibility(View.GONE);
		mRightContainer1.setVisibility(View.GONE);
		mRightContainer2.setVisibility(View.GONE);
		mRightContainerText1.setVisibility(View.GONE);
		mLeftContainerText1.setVisibility(View.GONE);
	}
	
	public void requestShowTitle(){
		// Clears all five slots to GONE, so any slot views must be added again with setTitleView
		// after this call.
		hideAllTitleView();
		mTitleViewGroup.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTitleColor(int color){
		mTitleViewGroup.setBackgroundColor(color);
	}

	public void setTitleTextColor(int color){
		mTitle.setTextColor(color);
	}
	
	public abstract View getContentView();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is handled by onActivityFinish. The method returns false for every key, including
		// back.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			onActivityFinish();
		}
		return false;
	}
	

	protected void onActivityFinish(){
		// finish() is called before overridePendingTransition so the chosen transition applies to
		// this closing. activity_hold is the enter animation for the screen underneath.
		finish();

		switch(mFinishMode){
		case FINISH_MODE_BOTTOM_OUT:
			overridePendingTransition(R.anim.activity_hold, R.anim.activity_out_down);
			break;
		case FINISH_MODE_RIGHT_OUT:
			overridePendingTransition(R.anim.activity_hold, R.anim.activity_out_left);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.d(TAG, "onActivityResult");
	}
	
	public void setOnTitleClickListener(OnTitleClickListener listener){
		mOnTitleClickListener = listener;
	}
	/**
	 * Replaces whatever was in the slot and makes it visible; a null view changes nothing. id must
	 * be one of the five slot constants. For example, (RIGHT_TEXTVIEW1, tv, WRAP_CONTENT,
	 * MATCH_PARENT) puts tv in the right text slot at full bar height.
	 */
	public void setTitleView(int id,View view,int width,int height){
		if (view != null){
			switch(id){
			case LEFT_IMAGEVIEW1:
				mLeftContainer1.setVisibility(View.VISIBLE);
				mLeftContainer1.removeAllViews();
				mLeftContainer1.addView(view);
				break;
			case RIGHT_IMAGEVIEW1:
				mRightContainer1.setVisibility(View.VISIBLE);
				mRightContainer1.removeAllViews();
				mRightContainer1.addView(view);
				break;
			case RIGHT_IMAGEVIEW2:
				mRightContainer2.setVisibility(View.VISIBLE);
				mRightContainer2.removeAllViews();
				mRightContainer2.addView(view);
				break;
			case RIGHT_TEXTVIEW1:
				mRightContainerText1.setVisibility(View.VISIBLE);
				mRightContainerText1.removeAllViews();
				mRightContainerText1.addView(view);
				break;
			case LEFT_TEXTVIEW1:
				mLeftContainerText1.setVisibility(View.VISIBLE);
				mLeftContainerText1.removeAllViews();
				mLeftContainerText1.addView(view);
				break;
			}
			// The size is set after addView, so the view's layout params exist at this point
			// (addView supplies defaults if none were set) and have the container's type.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			params.width = width;
			view.setLayoutParams(params);
		}
		
	}
	
	
}
