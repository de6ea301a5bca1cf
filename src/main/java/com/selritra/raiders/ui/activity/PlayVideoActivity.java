/*
 * Full-screen video player for a list of videos passed in the starting Intent, with a title bar, a
 * control bar, a slide-in playlist and a quality picker. loadVideo picks a source: a direct URL in
 * raider mode, a local file path, or a network lookup whose '^'-separated result splitPlayUrl
 * turns into one URL per quality. sendPlayEvent then queues EVENT_PLAY on a background
 * HandlerThread, where EventHandler waits on SYNC_Playing until the player is idle and then starts
 * the new source. mPlayerStatus is the state shared by the UI thread, the event thread and the
 * player callbacks, and a self-repeating UI message keeps the seek bar and time label in step.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.baidu.cyberplayer.core.BVideoView.OnPlayingBufferCacheListener;
import com.baidu.cyberplayer.core.BVideoView.OnPreparedListener;
import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.replace.Advert;
import com.selritra.raiders.service.DownloadService;
import com.selritra.raiders.service.DownloadService.DownloadBinder;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.third.Cyan.OnGetTopicListener;
import com.selritra.raiders.ui.adapter.VideoPlayListAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.view.CommentBar;
import com.selritra.raiders.ui.view.DialogManager;
import com.selritra.raiders.ui.view.MyToast;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 
 *         视频播放界面
 */
@SuppressLint("NewApi")
public class PlayVideoActivity extends BaseActivity implements
		OnPreparedListener, OnCompletionListener, OnErrorListener,
		OnInfoListener, OnPlayingBufferCacheListener, OnClickListener,
		OnSeekBarChangeListener, OnItemClickListener, AnimationListener {

	private static final String TAG = "PlayVideoActivity";

	public static final String KEY_VIDEO = "video";
	public static final String KEY_TYPE = "type";
	public static final String KEY_CURRENT_VIDEO = "current_video";
	public static final String KEY_IS_RAIDER = "is_raider";

	public final static int TYPE_NET = 1;
	public final static int TYPE_LOCAL = 2;
	/**
	 * Static, so the value is shared by every instance of the activity and outlives it; onCreate
	 * overwrites it from the Intent each time, and loadVideo and EventHandler both read it to
	 * choose between the local path and the play URL.
	 */
	public static int mType = TYPE_NET;

	/**
	 * Only the three "out" animations get this activity as listener, because a view must be made
	 * INVISIBLE after it has slid away, which onAnimationEnd does.
	 */
	private Animation mRightIn, mRightOut, mTopIn, mTopOut, mBottomIn,
			mBottomOut;

	/**
	 * 事件处理
	 */
	private final static int EVENT_PLAY = 0;

	private RelativeLayout mVideoViewHolder;
	private BVideoView mBVideoView;
	/**
	 * 播放时间
	 */
	private TextView mPlaytime;
	/**
	 * 下载视频
	 */
	private View mDownloadVideo;
	/**
	 * 反馈
	 */
	private View mReportVideo;
	/**
	 * 清晰度
	 */
	private View mVideoDefinitonGroup;
	private TextView mVideoDefinition;
	private LinearLayout mDefinitionGroup;
	/**
	 * Filled in initControlView in a fixed order, so index i here is the same index i that
	 * splitPlayUrl gives the i-th URL and that switchDefinition receives.
	 */
	private ArrayList<TextView> mDefinitionList = new ArrayList<TextView>();
	/**
	 * 列表
	 */
	private View mOpenPlayList;

	/**
	 * 底部
	 */
	private View mBottomBar;
	private ImageView mPlayVideo;
	private ImageView mPlayNext;
	/**
	 * 评论
	 */
	private View mCommentVideo;
	/**
	 * Set to -1 while a topic lookup is pending or has failed, which is the value
	 * openCommentActivity treats as "no topic"; loadTopicID is only called outside raider mode, so
	 * in raider mode it keeps its starting 0.
	 */
	private long mCyanTopicId = 0;

	/**
	 * 分享
	 */
	private View mShareVideo;

	/**
	 * 收藏
	 */
	private View mCollectVideo;
	private ImageView mCollectImage;

	private View mBack;

	private SeekBar mVideoProgress;
	/**
	 * 顶部
	 */
	private View mTopBar;
	private TextView mVideoTitle;
	private TextView mVideoDuration;
	/**
	 * IDLE means no source is active and EventHandler may start one; PREPARING is set just before
	 * start(); PREPARED is set by onPrepared and is the only state in which onPause saves the
	 * position.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE,
		PLAYER_PREPARING,
		PLAYER_PREPARED
	}
	/**
	 * 播放器状态
	 */
	private volatile PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	/**
	 * Position saved by onPause and applied once by EventHandler after the next setVideoPath, then
	 * reset to 0 so later plays start from the beginning.
	 */
	private int mLastPos = 0;
	/**
	 * Monitor for the hand-off between EventHandler, which waits here, and onError and
	 * onCompletion, which set IDLE and notify.
	 */
	private final Object SYNC_Playing = new Object();

	private Video mVideo;
	private VideoBiz mVideoBiz;
	private ArrayList<Video> mVideoList;

	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the screen is held on
	 * only while the activity is in front.
	 */
	private WakeLock mWakeLock = null;
	private static final String POWER_LOCK = "PlayVideoActivity";
	/**
	 * Index of mVideo inside mVideoList; playNextVideo and onItemClick move it, and it must stay
	 * within the list bounds for get() to succeed.
	 */
	private int mCurrentVideo = 0;

	/**
	 * 播放列表
	 */
	private View mPlaylistContainer;
	private ListView mPlayListListView;
	private VideoPlayListAdapter mPlayListAdapter;

    private DownloadService mDownloadService;
	
	/**
	 * Pads both parts to two digits; minutes are not capped at 59 and no hours are shown, so 125
	 * gives "02 : 05" and 3725 gives "62 : 05".
	 */
	String formatTime(int seconds) {
		int minute = seconds / 60;
		int second = seconds % 60;
		StringBuffer time = new StringBuffer();
		if (minute > 9) {
			time.append(minute);
		} else {
			time.append("0").append(minute);
		}
		time.append(" : ");
		if (second > 9) {
			time.append(second);
		} else {
			time.append("0").append(second);
		}
		return time.toString();
	}

	/**
	 * Each UPDATE message reschedules itself 200 ms later, so one sendEmptyMessage starts a loop
	 * that runs until removeMessages stops it.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UI_EVENT_UPDATE_CURRPOSITION:
				int currPosition = mBVideoView.getCurrentPosition();
				int duration = mBVideoView.getDuration();
				// The SeekBar range is set to the player's own duration so that a progress value
				// can be passed straight to seekTo in onStopTrackingTouch.
				mVideoProgress.setMax(duration);
				mVideoProgress.setProgress(currPosition);
				mPlaytime.setText(formatTime(currPosition) + "/"
						+ formatTime(duration));
				mUIHandler
						.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION,
								200);
				break;
			}
		};
	};

	private static final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private HandlerThread mHandlerThread;
	private EventHandler mEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);

		// The Intent must carry a non-null list and an index inside it, otherwise the get() below
		// throws before any view is set up.
		mVideoList = (ArrayList<Video>) getIntent().getSerializableExtra(
				KEY_VIDEO);
		mCurrentVideo = getIntent().getIntExtra(KEY_CURRENT_VIDEO, 0);
		isRaiders = getIntent().getBooleanExtra(KEY_IS_RAIDER, false);
		MyLog.d(TAG, "mCurrentvideo=" + mCurrentVideo);
		mType = getIntent().getIntExtra(KEY_TYPE, TYPE_NET);
		mVideo = mVideoList.get(mCurrentVideo);
		mVideoBiz = VideoBiz.getInstance(this);

		// The views and the event thread must exist before loadVideo runs, since it writes to the
		// title and icons and sendPlayEvent posts to mEventHandler.
		initVideoView();
		initControlView();
		// Blocking wait() calls in EventHandler run on this thread instead of the main thread, so
		// the UI keeps responding while a previous source shuts down.
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
		// 唤醒锁
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on and ON_AFTER_RELEASE makes the screen stay on for a
		// while after release instead of turning off at once.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		// Starts the repeating progress refresh described at mUIHandler; it keeps running until
		// onDestroy or a seek-bar touch removes it.
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);

		mRightIn = AnimationUtils.loadAnimation(this,
				R.anim.view_slide_in_right_self);
		mRightOut = AnimationUtils.loadAnimation(this,
				R.anim.view_slide_out_right_self);

		mTopIn = AnimationUtils.loadAnimation(this,
				R.anim.view_slide_in_top_self);
		mTopOut = AnimationUtils.loadAnimation(this,
				R.anim.view_slide_out_top_self);
		mBottomIn = AnimationUtils.loadAnimation(this,
				R.anim.view_slide_in_bottom_self);
		mBottomOut = AnimationUtils.loadAnimation(this,
				R.anim.view_slide_out_bottom_self);

		mTopOut.setAnimationListener(this);
		mBottomOut.setAnimationListener(this);
		mRightOut.setAnimationListener(this);
		// onResume also calls loadVideo right after this, so the first start issues two loads;
		// sendPlayEvent drops an EVENT_PLAY that is still queued, so only the newest one is
		// handled.
		loadVideo();
		bindDowanloadService();
		
		Advert.getInstance(this).showInsertAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling progress loop so no update fires after the views are gone,
		// then unbinds and ends the event thread's looper.
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		unbindService(mDownloadConn);
		mHandlerThread.quit();
	}

	private void bindDowanloadService() {
		Intent intent = new Intent(this, DownloadService.class);
		bindService(intent, mDownloadConn, Service.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mDownloadConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mDownloadService stays null until this callback runs, and downloadVideo uses it
            // directly.
            DownloadBinder binder = (DownloadBinder) service;
            mDownloadService = binder.getService();
        }
    };
	
	private void initControlView() {
		mTopBar = findViewById(R.id.apv_ll_topbar);

		mVideoTitle = (TextView) findViewById(R.id.apv_tv_title);
		mVideoTitle.setText(mVideo.getTitle());

		mReportVideo = findViewById(R.id.apv_fl_report);
		mReportVideo.setOnClickListener(this);

		mDownloadVideo = findViewById(R.id.apv_fl_download);
		mDownloadVideo.setOnClickListener(this);

		mVideoDefinitonGroup = findViewById(R.id.apv_fl_definition);
		mVideoDefinition = (TextView) findViewById(R.id.apv_tv_definition);
		mVideoDefinition.setOnClickListener(this);

		mDefinitionGroup = (LinearLayout) findViewById(R.id.apv_definition_list);
		// The three options are added in a fixed order that gives each one its quality index.
		mDefinitionList.add((TextView) findViewById(R.id.apv_tv_stander));
		mDefinitionList.add((TextView) findViewById(R.id.apv_tv_high));
		mDefinitionList.add((TextView) findViewById(R.id.apv_tv_super_high));
		mDefinitionGroup.setVisibility(View.INVISIBLE);

		mOpenPlayList = findViewById(R.id.apv_fl_playlist);
		mOpenPlayList.setOnClickListener(this);
		mBottomBar = findViewById(R.id.apv_ll_bottombar);
		mPlayVideo = (ImageView) findViewById(R.id.apv_iv_play);
		mPlayVideo.setOnClickListener(this);
		mPlayNext = (ImageView) findViewById(R.id.apv_iv_next);
		mPlayNext.setOnClickListener(this);
		mCommentVideo = findViewById(R.id.apv_fl_comment);
		mCommentVideo.setOnClickListener(this);
		mShareVideo = findViewById(R.id.apv_fl_share);
		// The share button is shown unless the is_share string resource is exactly "0".
		if (getString(R.string.is_share).equals("0")) {
			mShareVideo.setVisibility(View.GONE);
		} else {
			mShareVideo.setVisibility(View.VISIBLE);
		}
		mShareVideo.setOnClickListener(this);
		mCollectVideo = findViewById(R.id.apv_fl_collect);
		mCollectVideo.setOnClickListener(this);
		mCollectImage = (ImageView) findViewById(R.id.apv_fl_collect_img);
		mBack = findViewById(R.id.apv_fl_back);
		mBack.setOnClickListener(this);

		mVideoProgress = (SeekBar) findViewById(R.id.apv_ps_progress);
		mVideoProgress.setOnSeekBarChangeListener(this);

		mPlaytime = (TextView) findViewById(R.id.apv_play_time);
		mPlaylistContainer = findViewById(R.id.apv_ll_right_playlist);
		mPlayListListView = (ListView) findViewById(R.id.apv_lv_playlist);
		mPlayListListView.setOnItemClickListener(this);
		mPlayListAdapter = new VideoPlayListAdapter(PlayVideoActivity.this);
		mPlayListListView.setAdapter(mPlayListAdapter);
		mPlayListAdapter.setData(mVideoList);
		mPlaylistContainer.setVisibility(View.INVISIBLE);
	}

	private void initVideoView() {
		// The API key and secret are read from string resources and given to BVideoView before the
		// view is constructed.
		BVideoView.setAKSK(getString(R.string.baidu_api_key), getString(R.string.baidu_api_secret));
		mVideoViewHolder = (RelativeLayout) findViewById(R.id.apv_videoview_holder);
		mVideoViewHolder.setOnClickListener(this);
		// The player view is created in code and placed in the holder, whose own click toggles the
		// control bars.
		mBVideoView = new BVideoView(this);
		LinearLayout.LayoutParams videoViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mVideoViewHolder.addView(mBVideoView, videoViewParams);

		mBVideoView.setOnPreparedListener(this);
		mBVideoView.setOnCompletionListener(this);
		mBVideoView.setOnErrorListener(this);
		mBVideoView.setOnInfoListener(this);
		mBVideoView.setOnPlayingBufferCacheListener(this);
		mBVideoView.setDecodeMode(1);
		mBVideoView.showCacheInfo(true);
	}

	private void playNextVideo() {
		// With three videos and mCurrentVideo at 2, 2 + 1 >= 3 holds, so a toast is shown and the
		// index is left unchanged.
		if (mCurrentVideo + 1 >= mVideoList.size()) {
			MyToast.showCenterToast(this, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a");
			return;
		}
		mVideo = mVideoList.get(++mCurrentVideo);
		loadVideo();
	}

	private void openOrClosePlaylist() {
		// Closing only starts the exit animation; the container becomes INVISIBLE later in
		// onAnimationEnd. Opening sets VISIBLE first so the slide-in can be seen.
		if (mPlaylistContainer.getVisibility() == View.VISIBLE) {
			mPlaylistContainer.startAnimation(mRightOut);
		} else {
			mPlaylistContainer.setVisibility(View.VISIBLE);
			mPlaylistContainer.startAnimation(mRightIn);
		}
	}
	
	private boolean isRaiders = false;
	
    /**
     * 读取畅言ID，如果是觉醒者播放视频就不需要这个方法
     */
    @SuppressWarnings("unused")
    public void loadTopicID() {
        // Reset first, so the comment button does nothing until onGetTopicSuccess stores the new
        // id; onFail leaves it at -1.
        mCyanTopicId = -1;
        Cyan.getInstance(this).loadTopicID("4_" + mVideo.getId(), new OnGetTopicListener() {
            
            @Override
            public void onGetTopicSuccess(TopicLoadResp data) {
                MyLog.d(TAG, "onGetTopicSuccess");
                mCyanTopicId = data.topic_id;
            }
            
            @Override
            public void onFail(String message) {
            }
        });
    }
    
	private void loadVideo() {
	    // Raider mode skips the comment topic, the collection icon and history, and plays mVideo's
	    // play URL as it is with no quality split; it also clears the title on the shared Video
	    // object.
	    if (isRaiders) {
            mVideo.setTitle("");
            mBVideoView.setVideoPath(mVideo.getPlayUrl());
            sendPlayEvent();
	    } else {
    	    loadTopicID();
    	    VideoBiz bizVideo = VideoBiz.getInstance(this);
    	    if (bizVideo.isVideoInCollection(mVideo)) {
    	        mCollectImage.setImageResource(R.drawable.comment_bar_stared);
    	    } else {
    	        mCollectImage.setImageResource(R.drawable.comment_bar_star);
    	    }
    		// Each time a non-raider video is loaded, including every reload from onResume, it is
    		// written to history.
    		mVideoBiz.saveVideoInHistory(mVideo);
    		MyLog.d(TAG, "type=" + mType + ", path=" + mVideo.getLocalPath());
    		if (mType == TYPE_LOCAL) {
    			mVideoTitle.setText(mVideo.getTitle());
    			mBVideoView.setVideoPath(mVideo.getLocalPath());
    			sendPlayEvent();
    		} else {
                mVideoTitle.setText(mVideo.getTitle());
                // The play URL lookup runs through BaseNetTasks: execBizTask produces the raw
                // string and onBizResult hands it to splitPlayUrl, which chooses the first quality
                // and starts playback.
                new BaseNetTasks(this){
                    @Override
                    public Object execBizTask() {
                        return mVideoBiz.getVideoPlayUrl(mVideo, 2, 10);
                    }
                    @Override
                    public void onBizResult(Object result) {
                    	String videoUrl = (String)result;
                        splitPlayUrl(videoUrl);
                    };
                }.execute();
    		} 
	    }
	}
	
	/**
	 * -1 means no quality chosen; splitPlayUrl sets it back to -1 so its switchDefinition(0) call
	 * always passes the inequality check below.
	 */
	private int mCurrentDefinition = -1;
	
	/**
	 * 切换分辨率
	 */
	private void switchDefinition(int definition) {
	    MyLog.d(TAG, "switch definition");
	    mDefinitionGroup.setVisibility(View.INVISIBLE);
	    // Tapping the quality that is already chosen only closes the popup and does not restart
	    // the stream.
	    if (definition != mCurrentDefinition) {
	        mCurrentDefinition = definition;
	        selectDefinition(definition);
    	    // The chosen URL is also stored in mVideo, because EventHandler and downloadVideo read
    	    // it from there.
    	    String url = mPlayUrlList.get(definition);
    	    mVideo.setPlayUrl(url);
    	    MyLog.d(TAG, "");
    	    mBVideoView.setVideoPath(url);
    	    sendPlayEvent();
	    }
	}
	
	private void selectDefinition(int id) {
	    // The label comes from the video_definition string array, which must have an entry for
	    // every index a quality option can pass in.
	    mVideoDefinition.setText(getResources().getStringArray(R.array.video_definition)[id]);
	    // Only entries that have a URL go back to white; entries past mPlayUrlList's size keep the
	    // grey set in splitPlayUrl.
	    for (int i = 0; i < mDefinitionList.size(); i++) {
	        if (i == id) {
	            mDefinitionList.get(i).setTextColor(0XFFFF8A00);
	        } else if (i < mPlayUrlList.size()) {
	            mDefinitionList.get(i).setTextColor(getResources().getColor(R.color.white));
	        }
	    }
	}
	
	private void sendPlayEvent() {
		mPlayVideo.setImageResource(R.drawable.video_stop);
		mPlayListAdapter.play(mVideo.getId());
		// The old source is stopped here on the UI thread, and EventHandler stops it again if it
		// is still not idle.
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			mBVideoView.stopPlayback();
		}
		// A play request that is still queued is discarded, so a burst of requests leads to only
		// one start, using whatever mVideo is when it runs.
		if (mEventHandler.hasMessages(EVENT_PLAY)) {
			mEventHandler.removeMessages(EVENT_PLAY);
		}
		mEventHandler.sendEmptyMessage(EVENT_PLAY);
	}
	
	/**
	 * One URL per quality, in the order the server string lists them.
	 */
	private ArrayList<String> mPlayUrlList = new ArrayList<String>();
	private void splitPlayUrl(String playUrl) {
	    mPlayUrlList.clear();
	    mCurrentDefinition = -1;
	    // The pattern is the regex \^, matching a literal caret. "a^b" gives two URLs, so options
	    // 0 and 1 become clickable and option 2 is greyed with no listener; trailing empty parts
	    // are dropped by String.split.
	    String[] splitUrl = playUrl.split("\\" + "^");
	    for (String url : splitUrl) {
            mPlayUrlList.add(url);
            MyLog.d(TAG, "string=" + url);
        } 
	    for (int i = 0; i < mDefinitionList.size(); i++) {
	        if (i < mPlayUrlList.size()) {
    	        mDefinitionList.get(i).setTextColor(getResources().getColor(R.color.white));
    	        mDefinitionList.get(i).setTag(i);
    	        mDefinitionList.get(i).setOnClickListener(new OnClickListener() {
                    public void onClick(View arg0) {
                        int definition = (Integer) arg0.getTag();
                        switchDefinition(definition);
                    }
                });
	        } else {
                mDefinitionList.get(i).setTextColor(getResources().getColor(R.color.grey_text));
                mDefinitionList.get(i).setOnClickListener(null);
  	        }
	    }
	    // Always starts with the first URL; the user can change it through the popup afterwards.
	    switchDefinition(0);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Keeping mCurrentVideo in step means "next" continues from the tapped item.
		mCurrentVideo = position;
		mVideo = mVideoList.get(mCurrentVideo);
		loadVideo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position can be read only once the player is prepared; in other states nothing is
		// saved and the video starts over on resume.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mLastPos = mBVideoView.getCurrentPosition();
			mBVideoView.stopPlayback();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		// Reloads the current video so it restarts and, through mLastPos, returns to the saved
		// position.
		loadVideo();
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// The periodic refresh is paused while dragging, so it cannot move the thumb away from the
		// user's finger.
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress uses the same unit as getDuration, since mUIHandler set the max from it; the
		// refresh loop starts again afterwards.
		int iseekPos = seekBar.getProgress();
		mBVideoView.seekTo(iseekPos);
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apv_videoview_holder:
			hideOrShowControlBar();
			break;
		case R.id.apv_fl_download:
			downloadVideo();
			break;
		case R.id.apv_tv_definition:
			clickDefinition();
			break;
		case R.id.apv_fl_playlist:
			openOrClosePlaylist();
			break;
		case R.id.apv_iv_play:
			// The icon is chosen from the player's actual playing state; pausing also shows an
			// insert ad through Advert.
			if (mBVideoView.isPlaying()) {
				mPlayVideo.setImageResource(R.drawable.video_play);
				mBVideoView.pause();
				
				Advert.getInstance(this).showInsertAd();
			} else {
				mPlayVideo.setImageResource(R.drawable.video_stop);
				mBVideoView.resume();
			}
			break;
		case R.id.apv_iv_next:
			playNextVideo();
			break;
		case R.id.apv_fl_comment:
			openCommentActivity();
			break;
		case R.id.apv_fl_share:
			DialogManager.getShareDialog(this, mVideo).show();
			break;
		case R.id.apv_fl_collect:
			collectVideo();
			break;
		case R.id.apv_fl_back:
			finish();
			break;
		}
	}
	
	private void openCommentActivity() {
	    // Nothing opens until loadTopicID has received an id, because -1 marks a lookup that is
	    // pending or has failed.
	    if (mCyanTopicId != -1) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra(CommentActivity.KEY_TOPIC_ID, mCyanTopicId);
            intent.putExtra(CommentActivity.KEY_COMMENT_OBJECT, mVideo);
            intent.putExtra(CommentActivity.KEY_COMMENT_TYPE, CommentBar.TYPE_VIDEO);
            startActivity(intent);	        
	    }
	}
	
	private void clickDefinition() {
		int location[] = new int[2];
		// Lines the popup's left edge up with the quality button's screen X before toggling it.
		mVideoDefinitonGroup.getLocationOnScreen(location);
		mDefinitionGroup.setX(location[0]);
        if (mDefinitionGroup.getVisibility() == View.VISIBLE) {
            mDefinitionGroup.setVisibility(View.INVISIBLE);
        } else {
            mDefinitionGroup.setVisibility(View.VISIBLE);
        }
	}
	
	private void collectVideo() {
        VideoBiz bizVideo = VideoBiz.getInstance(this);
        if (bizVideo.isVideoInCollection(mVideo)) {
            bizVideo.deleteVideoFromCollection(mVideo);
            MyToast.showCenterToast(this, "\u53d6\u6d88\u6536\u85cf");
            mCollectImage.setImageResource(R.drawable.comment_bar_star);
        } else {
            bizVideo.saveVideoInCollection(mVideo);
            MyToast.showCenterToast(this, "\u6536\u85cf\u6210\u529f");
            mCollectImage.setImageResource(R.drawable.comment_bar_stared);
        }
	}

	private void downloadVideo() {
		MyLog.d(TAG, "playurl=" + mVideo.getPlayUrl());
		// A return value of 1 from insertDownload selects the first message, and any other value
		// selects the second.
		if (mDownloadService.insertDownload(mVideo) == 1) {
		    MyToast.showCenterToast(this, "\u89c6\u9891\u6b63\u5728\u4e0b\u8f7d");
		} else {
		    MyToast.showCenterToast(this, "\u89c6\u9891\u5f00\u59cb\u4e0b\u8f7d");
		}
	}

	public void onPlayingBufferCache(int stage) {

	}

	public boolean onInfo(int what, int extra) {
		return false;
	}

	/**
	 * Setting IDLE and notifying wakes EventHandler if it is waiting to start a new source after
	 * an error.
	 */
	public boolean onError(int what, int extra) {
		MyLog.d(TAG, "onError:" + what + ", arg1=" + extra);
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		return true;
	}

	public void onCompletion() {
		MyLog.d(TAG, "onCompletion");
		// Same hand-off as onError: a finished video lets a waiting EventHandler go on.
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
	}

	/**
	 * Sets the state without notify, since EventHandler waits only for IDLE.
	 */
	public void onPrepared() {
		MyLog.d(TAG, "onPrepared");
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
	}

	private void hideOrShowControlBar() {
		// An open playlist is closed first; only when it is closed does a tap toggle the top and
		// bottom bars, and hiding them also closes the quality popup.
		if (mPlaylistContainer.getVisibility() == View.VISIBLE) {
			openOrClosePlaylist();
		} else if (mTopBar.getVisibility() == View.VISIBLE) {
			mTopBar.startAnimation(mTopOut);
			mBottomBar.startAnimation(mBottomOut);
			mDefinitionGroup.setVisibility(View.INVISIBLE);
		} else {
			mTopBar.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.VISIBLE);
			mTopBar.startAnimation(mTopIn);
			mBottomBar.startAnimation(mBottomIn);
		}
	}

	/**
	 * Runs on mHandlerThread's looper, so its wait() blocks only the event thread.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				synchronized (SYNC_Playing) {
					// Stops the active source, then the loop below blocks until onError or
					// onCompletion sets IDLE and calls notify.
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						mBVideoView.stopPlayback();
					}
					// The check runs in a loop, so after a spurious wakeup or an interrupt it
					// waits again unless the state is really IDLE.
					while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The source is set again from mVideo at run time, so the latest video or quality
				// chosen before this message ran is the one played.
				if (mType == TYPE_LOCAL) {
					mBVideoView.setVideoPath(mVideo.getLocalPath());
				} else {
					MyLog.d(TAG, "setplayurl=" + mVideo.getPlayUrl());
					mBVideoView.setVideoPath(mVideo.getPlayUrl());
				}
				// A position saved by onPause is applied here once, then cleared.
				if (mLastPos > 0) {
					mBVideoView.seekTo(mLastPos);
					mLastPos = 0;
				}
				mBVideoView.showCacheInfo(true);
				MyLog.d(TAG, "PLAYER_PREPARING");
				// Marked PREPARING before start(), so a new sendPlayEvent will stop this source
				// and wait for it.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				MyLog.d(TAG, "start");
				mBVideoView.start();
				break;
			}
		}
	};

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each exit animation hides only its own view, once it has finished sliding out.
		if (animation.equals(mTopOut)) {
			mTopBar.setVisibility(View.INVISIBLE);
		} else if (animation.equals(mBottomOut)) {
			mBottomBar.setVisibility(View.INVISIBLE);
		} else if (animation.equals(mRightOut)) {
			mPlaylistContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
