/*
 * Hosts the app's bottom-tab screens. It builds one fragment and one bottom-bar item for each
 * entry of the type_show resource array, and shows only the fragment of the tapped item. onCreate
 * initialises the Advert singleton and starts DownloadService, which onDestroy stops.
 * getContentView builds the tabs and posts a message that shows a full-screen advert after 50 ms.
 * Back must be pressed twice within 2 seconds to finish: the first press shows a toast and sets
 * isExistShow, which mHandler clears after the delay.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.replace.Advert;
import com.selritra.raiders.replace.IAdvert;
import com.selritra.raiders.service.DownloadService;
import com.selritra.raiders.ui.fragment.BaseFragment;
import com.selritra.raiders.ui.view.BottomNavigation;
import com.selritra.raiders.ui.view.MyToast;
import com.selritra.raiders.utility.FileUtil;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@SuppressLint({ "NewApi", "CommitTransaction" })
public class MainActivity extends TitleActivity implements BottomNavigation.OnBottomClickListener {
	public static final String TAG = "MainActivity";
	
	private Intent mDowloadIntent;
	
	private BottomNavigation mBottomNavigation;
	private FragmentTabHost mTabHost;

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	// The list index matches the bottom-bar position, and showFragment looks fragments up by that
	// position.
	private ArrayList<BaseFragment> mFragmentlist = new ArrayList<BaseFragment>();
	
	private Toast mExitToast;
	private IAdvert mAdvert;
	
	private static final int EVENT_EXIT = 0;
	private static final int EVENT_ADVERT = 1;
	
	// Handles only EVENT_ADVERT, and relies on mAdvert having been set in getContentView before
	// the message is sent.
	private Handler mAdHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EVENT_ADVERT:
				MyLog.d(TAG, "showFullScreen");
				mAdvert.showFullScreen();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Advert.getInstance(this).init();
		
		// Kept in a field so onDestroy stops the same service it started.
		mDowloadIntent = new Intent(this,DownloadService.class);
		startService(mDowloadIntent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		stopService(mDowloadIntent);
	}

	@Override
	protected void onActivityFinish() {
		// Replaces the base class finish path with a plain finish().
		finish();
	}

	@Override
	public View getContentView() {
		FileUtil.getInstance(this).getLogFile();
		View view = getLayoutInflater().inflate(R.layout.activity_main, null);
		mBottomNavigation = (BottomNavigation) view
				.findViewById(R.id.am_ft_bottom);

		mBottomNavigation.setOnBottomClickListener(this);
		initFragmentAndBottomBar();
		
		mExitToast = MyToast.getCenterToast(this,
				"再按一次退出程序", Toast.LENGTH_SHORT);
		
		mAdvert = Advert.getInstance(this);
		// Deferred by 50 ms instead of being shown while the content view is still being built.
		mAdHandler.sendEmptyMessageDelayed(EVENT_ADVERT, 50);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at 0 s shows the toast, and a press at 1.5 s finishes. At 2 s the
			// flag is cleared, so a press at 2.5 s shows the toast again.
			if(isExistShow){
				finish();
			}else{
				mExitToast.show();
				isExistShow = true;
				mHandler.sendEmptyMessageDelayed(EVENT_EXIT, 2000);
			}
			break;
		}
		// Returns true only for back, so the system's default back handling never runs here.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	public void initFragmentAndBottomBar() {
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// type_show holds indices into the other three arrays. Example: if type_show[1] is "2",
		// tab 1 uses typeClass[2], typeName[2] and typeImage[2].
		String[] typelist = getResources().getStringArray(R.array.type_show);
		String[] typeClass = getResources().getStringArray(R.array.type_class);
		String[] typeName = getResources().getStringArray(R.array.type_name);
		String[] typeImage = getResources().getStringArray(R.array.type_image);

		String classname;
		// Class names in type_class are relative to this package.
		String packgeName = "com.selritra.raiders.ui.fragment.";
		for (int i = 0; i < typelist.length; i++) {
			int id = Integer.parseInt(typelist[i]);
			classname = packgeName + typeClass[id];
			MyLog.d(TAG, "classname="+classname);

			try {
				Class clas = Class.forName(classname);
				// The tag is the tab position, so a fragment already held by the FragmentManager,
				// for example after recreation, is reused instead of being added twice.
				BaseFragment baseFragment = (BaseFragment) mFragmentManager.findFragmentByTag("" + i);
				if (baseFragment == null) {
					baseFragment = (BaseFragment) clas.newInstance();
					mFragmentTransaction.add(R.id.am_ll_container, baseFragment, "" + i);
				}
				mFragmentlist.add(baseFragment);

				View item = getLayoutInflater().inflate(
						R.layout.item_bottom_navigation, null);
				ImageView image_item = (ImageView) item
						.findViewById(R.id.ibn_iv_image);
				// Looks up the drawable id by field name through reflection. R.drawable fields are
				// static, so the instance passed to getInt is ignored.
				image_item.setBackgroundResource(R.drawable.class.getField(typeImage[id])
						.getInt(new R.drawable()));

				TextView text_item = (TextView) item
						.findViewById(R.id.ibn_tv_text);
				text_item.setText(typeName[id]);
				mBottomNavigation.addItem(item, i);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		// All new fragments are added in this single commit, and then position 0 is selected on
		// the bar.
		mFragmentTransaction.commit();
		mBottomNavigation.setSelect(0);
	}

	/**
	 * 显示指定的fragment
	 * 
	 * @param id
	 */
	private void showFragment(int id) {
		MyLog.d(TAG, "show fragment:" + id);
		// Hiding commits its own transaction, so a fresh one is begun for the show, because a
		// transaction can be committed only once.
		hideAllFragment();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.show(mFragmentlist.get(id)).commit();
	}

	/**
	 * 隐藏所有的fragment
	 */
	private void hideAllFragment() {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		for (BaseFragment baseFragment : mFragmentlist) {
			mFragmentTransaction.hide(baseFragment);
		}
		mFragmentTransaction.commit();
	}

	@Override
	public void onBottomClick(int positoin) {
		MyLog.d(TAG, "item:" + positoin);
		showFragment(positoin);
	}
	
	// Set by the first back press and cleared by EVENT_EXIT from mHandler.
	private boolean isExistShow = false;
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EVENT_EXIT:
				isExistShow = false;
				break;

			default:
				break;
			}
		};
	};

}
