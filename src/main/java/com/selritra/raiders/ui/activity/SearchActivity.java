/*
 * Android search screen that shows a text field, a list of past keywords and a tabbed result area,
 * with only one of the list and the tabs visible after each update. Typing, focusing the field or
 * clearing history goes through updateSearchHistory, which hides the tabs and shows the history
 * panel when it has entries. Pressing the search button, the keyboard search action or Enter, or
 * tapping a history row, goes through search(), which records the keyword and swaps to the tabs.
 * mHistoryList is the shared history, loaded and saved through UtilBiz and copied into
 * mHistoryAdapter. getContentView must run first, because it assigns every view field the
 * callbacks use.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.raiders.biz.UtilBiz;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.fragment.BaseFragment;
import com.selritra.raiders.ui.fragment.GiftFragment;
import com.selritra.raiders.ui.fragment.RaidersFragment;
import com.selritra.raiders.ui.fragment.VideoFragment;
import com.selritra.raiders.ui.view.TopNaviView;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@SuppressLint("NewApi")
public class SearchActivity extends TitleActivity implements
		TitleActivity.OnTitleClickListener, TextView.OnEditorActionListener, TextWatcher,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener {

	private static final String TAG = "SearchActivity";
	
	private EditText mSearchText;
	private LinearLayout mSearchHistory;
	private ListView mHistoryListView;
	private Button mClearHistory;
	private TextView mBeginSearch;
	private TopNaviView mTopNaviView;
	/**
	 * In-memory history in insertion order; search() never adds a keyword twice.
	 */
	ArrayList<String> mHistoryList;
	ArrayAdapter<String> mHistoryAdapter;
	@Override
	@SuppressLint("NewApi")
	public View getContentView() {
		View view = getLayoutInflater().inflate(R.layout.activity_search, null);
		mTopNaviView = (TopNaviView)view.findViewById(R.id.as_tnv_search_result);
		mSearchHistory = (LinearLayout)view.findViewById(R.id.as_ll_search_history);
		mHistoryListView = (ListView)view.findViewById(R.id.as_lv_history);
		mSearchText = (EditText)view.findViewById(R.id.as_et_search);
		mClearHistory = (Button)view.findViewById(R.id.as_bt_clear_history);
		mBeginSearch = (TextView)view.findViewById(R.id.as_tv_search);
		
		mSearchText.setOnEditorActionListener(this);
		mSearchText.addTextChangedListener(this);
		mSearchText.setOnFocusChangeListener(this);
		mHistoryListView.setOnItemClickListener(this);
		mClearHistory.setOnClickListener(this);
		mBeginSearch.setOnClickListener(this);
		
		// Rows use item_search_history instead of the simple_list_item_1 layout given to the
		// constructor; a recycled row is reused and only its text is reset.
		mHistoryAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.item_search_history, null);
				}
				TextView search_history = (TextView)convertView.findViewById(R.id.ish_search_history);
				String item = getItem(position);
				search_history.setText(item);
				return convertView;
			}
		};
		mHistoryListView.setAdapter(mHistoryAdapter);
		// The list must be loaded before updateSearchHistory, which copies it into the adapter and
		// reads its size.
		mHistoryList = UtilBiz.getInstance(this).getSearchHistory();
		updateSearchHistory();
		
		initTopNavi();
		initFragment();
		initTitle();
		
		setFinishMode(TitleActivity.FINISH_MODE_BOTTOM_OUT);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.as_tv_search:
			search();
			break;
		case R.id.as_bt_clear_history:
			// The memory list and the stored copy are both cleared, so the refresh that follows
			// hides the now empty history panel.
			mHistoryList.clear();
			UtilBiz.getInstance(this).clearSearchHistory();
			updateSearchHistory();
			break;
		}
	}

	private void initTopNavi(){
		String[] listname = getResources().getStringArray(R.array.search_navigation);
		String[] listname_type = getResources().getStringArray(R.array.type_name);
		String[] listshow = getResources().getStringArray(R.array.type_show);
		// Becomes true if any entry of type_show is "2", in any position.
		boolean isGift = false;
		for (String type : listshow){
			if (type.equals("2")){
				isGift = true;
			}
		}
		ArrayList<TextView> navis = new ArrayList<TextView>();
		
		// the last tab (gifts) is only shown when a type is marked "2"
		int count = listname.length;
		// For example, three navigation names and no "2" give two tabs, dropping the last name.
		if (!isGift){
			count--;
		}
		for(int i = 0;i<count;i++){
			TextView indicator = new TextView(this);
			// The first tab takes its label from type_name, the others from search_navigation at
			// the same index.
			if (i == 0){
				indicator.setText(listname_type[0]);
			}else{
				indicator.setText(listname[i]);
			}
			
			navis.add(indicator);
		}
		mTopNaviView.addNavigation(navis);
	}
	
	private void initFragment(){
		ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();
		RaidersFragment raidersFragment = new RaidersFragment(true);
		VideoFragment videoFragment = new VideoFragment(true);
		GiftFragment giftFragment = new GiftFragment(true);
		list.add(raidersFragment);
		list.add(videoFragment);
		list.add(giftFragment);
		mTopNaviView.addFragment(list);
	}

	private void initTitle(){
		setTitleText(getString(R.string.title_search));
		requestShowTitle();
		ImageView leftbackview = new ImageView(this);
		leftbackview.setImageResource(R.drawable.title_left_arrow);
		leftbackview.setContentDescription(getString(R.string.title_back));
		setTitleView(TitleActivity.LEFT_IMAGEVIEW1, leftbackview, Util.getPx(this,11), Util.getPx(this, 18));
		setOnTitleClickListener(this);
	
	}
	
	@Override
	public void onTitleClick(int id) {
		switch(id){
		case TitleActivity.LEFT_IMAGEVIEW1:
			onActivityFinish();
			break;
		}
	}
	
	public void search(){
		String keyword = mSearchText.getText().toString();
		// getText().toString() gives an empty string for a blank field, so nothing happens then.
		if (keyword != null && ! keyword.equals("")){
			MyLog.d(TAG, "search");
			// Storage is written only when a new keyword is added, so repeating a search does not
			// save again.
			if (!mHistoryList.contains(keyword)){
				mHistoryList.add(keyword);
				UtilBiz.getInstance(this).saveSearchHistory(mHistoryList);
			}
			mTopNaviView.setVisibility(View.VISIBLE);
			// INVISIBLE hides the panel but keeps its layout space.
			mSearchHistory.setVisibility(View.INVISIBLE);
			mTopNaviView.search(keyword);
		}
	}
	
	public void updateSearchHistory(){
		mHistoryAdapter.clear();
		mHistoryAdapter.addAll(mHistoryList);
		mHistoryAdapter.notifyDataSetChanged();
		
		// Every refresh hides the results, so any edit or focus gain returns to the history view.
		mTopNaviView.setVisibility(View.INVISIBLE);
		if (mHistoryList.size() <= 0){
			mSearchHistory.setVisibility(View.INVISIBLE);
		}else{
			mSearchHistory.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// setText fires onTextChanged, which hides the tabs; search() then shows them again, so
		// these two steps must stay in this order.
		String item = (String)parent.getAdapter().getItem(position);
		mSearchText.setText(item);
		search();
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard search action is checked first; for such actions event can be null, hence
		// the later null check.
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			search();
			return true;
		}
		if (event != null){
			MyLog.d(TAG, "onEditorAction");
			// A hardware Enter key also starts a search; returning true marks the event as
			// handled.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
				search();
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		MyLog.d(TAG, "onTextChanged");
		// Any edit, including setText from a history tap, swaps back to the history list.
		updateSearchHistory();
	}

	@Override
	public void afterTextChanged(Editable s) {
	
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		MyLog.d(TAG, "onFocusChange:" + hasFocus);
		// Only gaining focus refreshes; losing focus leaves the current view unchanged.
		if (hasFocus){
			updateSearchHistory();
		}
	}

	
	
}
