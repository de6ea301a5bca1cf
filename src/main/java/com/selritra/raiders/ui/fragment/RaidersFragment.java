/*
 * Lists raiders in a pull-to-refresh list, in either category mode or search mode, chosen at
 * construction and kept in the fragment arguments. getContentView restores the mode from those
 * arguments and builds the list and adapter. In category mode it loads page 1 through
 * RaiderBiz.getRaidersByClassify and, for the category with index 0, adds a banner header. In
 * search mode nothing loads until search() supplies text for RaiderBiz.searchRaiders. Pulling down
 * reloads page 1 and replaces the data, pulling up fetches the next page and appends it, and a
 * tapped item opens RaiderDetailActivity, whose returned ding count is copied back into the list
 * item.
 */
package com.selritra.raiders.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.entity.Category;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.ui.adapter.RaiderAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.ui.task.Noticeable;
import com.selritra.raiders.ui.task.TopViewNotice;
import com.selritra.raiders.ui.view.BannerView;
import com.selritra.raiders.ui.view.fresh.PullToRefreshBase;
import com.selritra.raiders.ui.view.fresh.PullToRefreshListView;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class RaidersFragment extends NoticeFragment
		implements
			PullToRefreshBase.OnRefreshListener2<ListView>,
			AdapterView.OnItemClickListener,
			BannerView.OnBannerCompleteListner {
	private static final String TAG = "RaidersFragment";
	private static final int RQUEST_CODE_PRAISE = 1;
	private ListView mRaiderListView;
	/**
	 * Last page shown, counting from 1; reset to 1 on every reload and advanced only when an
	 * appended page reaches onBizResult.
	 */
	private int mPageIndex = 1;
	private RaiderAdapter mRaiderAdapter;
	private PullToRefreshListView mRaiderRefreshListView;
	private boolean mIsSearch = false;
	/**
	 * Category key passed to getRaidersByClassify; null in search mode.
	 */
	private String mCategory;
	/**
	 * Last search text, reused when the list is pulled in search mode.
	 */
	private String mSearchText;
	private BannerView mHeaderBanner;
	private Category mCategoryEnity;
	public RaidersFragment() {
		super();
	}
	/**
	 * The category goes into the arguments so getContentView can restore it when the system
	 * re-creates the fragment through the no-argument constructor.
	 */
	public RaidersFragment(Category category){
		super();
		mCategory = category.getCategory();
		mCategoryEnity = category;
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		setArguments(args);
	}
	/**
	 * Search mode is kept under the "search" argument so getContentView reads it back even after
	 * re-creation.
	 */
	public RaidersFragment(boolean isSearch){
		super();
		mIsSearch = isSearch;
		mRaiderAdapter = new RaiderAdapter(getActivity());
		Bundle args = new Bundle();
		args.putBoolean("search", isSearch);
		setArguments(args);
	}
	
	@Override
	public ItemEditable getItemEditableAdapter() {
		return mRaiderAdapter;
	}
	@Override
	public void requestEnableItem(boolean isEnable) {
		super.requestEnableItem(isEnable);
		// While items are in edit mode the list is made non-clickable, and it is made clickable
		// again when edit mode ends.
		if(isEnable){
			// editable
			mRaiderListView.setClickable(false);
		}else{
			mRaiderListView.setClickable(true);
		}
		
	}

	protected View getContentView() {
		Bundle args = getArguments();
		if (args != null) {
			mIsSearch = args.getBoolean("search");
			mCategoryEnity = (Category) args.getSerializable("category");
			// In search mode the category argument is not read. In category mode the "category"
			// argument must be present, or getCategory throws NullPointerException.
			mCategory = mIsSearch ? null : mCategoryEnity.getCategory();
		}
		MyLog.d(TAG, "onCreateView："+mCategory);
		View root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_raiders, null);
		mRaiderRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.fr_prlv_raiders);
		mRaiderRefreshListView.setOnRefreshListener(this);
		mRaiderListView = mRaiderRefreshListView.getRefreshableView();
		mRaiderListView.setOnItemClickListener(this);
		mRaiderAdapter = new RaiderAdapter(getActivity());
		mRaiderListView.setAdapter(mRaiderAdapter);
		// Search mode loads nothing here; the first load comes from search().
		if(!mIsSearch){
			loadRaidersList(mPageIndex, true,true);
			// Only the category whose index is 0 gets the banner header.
			if(mCategoryEnity.getIndex() == 0){
				mHeaderBanner = new BannerView(getActivity(),1);
				mRaiderListView.addHeaderView(mHeaderBanner);
				mHeaderBanner.setOnBannerCompleteListner(this);
				mHeaderBanner.loadBanner(true,(TitleActivity)getActivity());
			}
		}
		return root;
	}


	@Override
	public void onBannnerComplete() {
		
	}
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Reloads page 1 of the category list, replacing the current data and showing the
		// background notice.
		mPageIndex = 1;
		loadRaidersList(mPageIndex,true,true);
	}
	
	@Override
	public void search(String searchText) {
		super.search(searchText);
		mPageIndex = 1;
		// A new search always starts at page 1 and replaces the current results.
		searchRaider(mPageIndex,searchText,true);
	}
	/**
	 * With isClear the result replaces the adapter data. Otherwise it is appended and mPageIndex
	 * moves up to the page that was requested.
	 */
	private void searchRaider(final int page,String searchText,final boolean isClear){
		mSearchText = searchText;
		new BaseNetTasks(getActivity()) {

			@Override
			public Object execBizTask() {
				return RaiderBiz.getInstance(getActivity()).searchRaiders(page,mSearchText);
			}

			@Override
			public void onBizResult(Object result) {
				hideNotice();
				ArrayList<Raider> raiderlist = (ArrayList<Raider>) result;
				for(int i=0;i<raiderlist.size();i++){
					raiderlist.get(i).toString();
				}
				if (isClear) {
					mRaiderAdapter.setData(raiderlist);
				} else {
					mPageIndex++;
					mRaiderAdapter.addData(raiderlist);
				}
				if (mRaiderRefreshListView != null) {
					mRaiderRefreshListView.onRefreshComplete();
				}
			}
			// "No result" appears only for a first page; an empty appended page shows nothing.
			@Override
			protected void onEmpty() {
				if(isClear){
					showNotice(getString(R.string.no_result));
				}
			}

			@Override
			public void onFinish() {
				mRaiderRefreshListView.onRefreshComplete();
			}

		}.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.d("raiderding", "onActivityResult");
		// Result code 1, the same value as the request code, marks a detail screen that returned
		// an updated raider.
		if (requestCode == RQUEST_CODE_PRAISE && resultCode == RQUEST_CODE_PRAISE) {
			int index = data.getIntExtra("position", 0);
			Raider raider = (Raider) data.getSerializableExtra("raider");
			// The position came from the same list adapter in onItemClick, header rows included,
			// so it picks the same item here.
			Raider thisRaider = (Raider) mRaiderListView.getAdapter().getItem(
					index);
			MyLog.d("raiderding", "raider=" + raider.getTitle()
					+ ", thisraider=" + thisRaider.getTitle());
			// Only the ding count is copied; the list keeps its own raider object.
			thisRaider.setDingCount(raider.getDingCount());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With the banner header present, positions count the header row, so the first raider is
		// at position 1.
		Raider raider = (Raider) parent.getAdapter().getItem(position);
		
		Intent intent = new Intent(getActivity(), RaiderDetailActivity.class);
		intent.putExtra("raider", raider);
		intent.putExtra("position", position);
		getActivity().startActivityForResult(intent, RQUEST_CODE_PRAISE);
	}

	/**
	 * Banner auto-scroll is stopped while the load runs and restarted in onFinish. isShowBg
	 * controls whether this fragment, as the BgNoticeable, shows its background notice.
	 */
	public void loadRaidersList(final int page,
			final boolean isClear, boolean isShowBg) {
		if(mHeaderBanner != null){
			mHeaderBanner.stopAutoScroll();
		}
		new BaseNetTasks(getActivity(),isShowBg) {

			@Override
			public Object execBizTask() {
				return RaiderBiz.getInstance(getActivity()).getRaidersByClassify(
						page, mCategory);
			}

			@Override
			public void onBizResult(Object result) {
				ArrayList<Raider> raiderlist = (ArrayList<Raider>) result;
				if (isClear) {
					mRaiderAdapter.setData(raiderlist);
				} else {
					mPageIndex++;
					mRaiderAdapter.addData(raiderlist);
				}
			}
			@Override
			public BgNoticeable getBgNoticeable() {
				return RaidersFragment.this;
			}
			// Shown for any empty result, whether the page was a reload or an append.
			@Override
			protected void onEmpty() {
				((TitleActivity)getActivity()).showTopNotice(getString(R.string.no_more_data));
			}
			@Override
			public Noticeable getNoticeable() {
				return new TopViewNotice((TitleActivity)getActivity());
			}

			// A failure is only logged; the list keeps its current data.
			@Override
			public void onFail(String msg) {
				MyLog.d(TAG, "onfail:" + msg);
			}
			
			@Override
			public void onFinish() {
				// Ends the pull animation for success, empty and failure alike.
				mRaiderRefreshListView.onRefreshComplete();
				if(mHeaderBanner != null){
					mHeaderBanner.startAutoScroll();
				}
			}

		}.startTask();
	}
	


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The banner and page 1 are reloaded without the background notice, since the pull header
		// already shows progress.
		mPageIndex = 1;
		if(mIsSearch){
			searchRaider(mPageIndex, mSearchText, true);
		}else{
			if(mHeaderBanner != null){
				mHeaderBanner.loadBanner(false, (TitleActivity)getActivity());
			}
			loadRaidersList(mPageIndex, true,false);
		}
		
	}
	/**
	 * Requests mPageIndex + 1, but mPageIndex advances only inside onBizResult. For example, after
	 * page 1 a pull asks for page 2 and mPageIndex becomes 2 only when that page arrives, so a
	 * page that never reaches onBizResult is requested again on the next pull.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mIsSearch) {
			searchRaider(mPageIndex + 1, mSearchText, false);
		} else {
			loadRaidersList(mPageIndex + 1, false,false);
		}
	}

}
