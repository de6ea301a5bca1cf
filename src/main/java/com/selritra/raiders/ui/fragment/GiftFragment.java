/*
 * Shows a pull-to-refresh, paginated list of gifts in one of two modes fixed at construction: a
 * default listing whose keyword is the gift_word string resource, or a search over text passed to
 * search. Both modes build a BaseNetTasks subclass whose execBizTask calls GiftBiz.getGiftsByPage
 * with the page and keyword, and whose onBizResult either replaces the adapter data or appends to
 * it. Pulling down resets to page 1 and replaces. Pulling up asks for mCurrentPage + 1 and
 * appends, and a successful append moves mCurrentPage forward by one. While visible, it puts a
 * search icon in the host TitleActivity's title bar.
 */
package com.selritra.raiders.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selritra.raiders.biz.GiftBiz;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.SearchActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.ui.adapter.GiftAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.ui.task.Noticeable;
import com.selritra.raiders.ui.task.TopViewNotice;
import com.selritra.raiders.ui.view.fresh.PullToRefreshBase;
import com.selritra.raiders.ui.view.fresh.PullToRefreshListView;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 礼包大的Fragment
 *
 */
@SuppressLint("NewApi")
public class GiftFragment extends NoticeFragment implements TitleActivity.OnTitleClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "GiftFragment";
    private ListView mGiftListView;
    private GiftAdapter mGiftAdapter;
    /**
     * Only a successful append changes this, by adding one. A replace leaves it alone, so callers
     * set it to 1 before loading the first page.
     */
    private int mCurrentPage = 1;
    /**
     * Stays false for the no-argument constructor, which means listing mode.
     */
    private boolean mIsSearch = false;
    /**
     * The last query is kept so that pull-down and pull-up repeat the same search.
     */
    private String mSearchText;

    private PullToRefreshListView mPullToRefreshListView;

    public GiftFragment() {

    }

    public GiftFragment(boolean isSearch) {
        mIsSearch = isSearch;
        mGiftAdapter = new GiftAdapter(getActivity());
    }

    @Override
    protected View getContentView() {
        MyLog.d(TAG, "getContentView");
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gift, null);
        mPullToRefreshListView = (PullToRefreshListView) root.findViewById(R.id.fg_prlv_gift_list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mGiftListView = mPullToRefreshListView.getRefreshableView(); //获取内部列表视图
        // A new adapter is made each time the view is built, so the list starts empty.
        mGiftAdapter = new GiftAdapter(getActivity());
        mGiftListView.setAdapter(mGiftAdapter);

        // Listing mode loads page 1 straight away with a notice. Search mode shows nothing until
        // search is called.
        if (!mIsSearch) {
            mCurrentPage = 1;
            loadGiftList(mCurrentPage, false, true);
        }
        return root;
    }

    @Override
    public void search(String text) {
        super.search(text);
        mSearchText = text;
        mCurrentPage = 1;
        // A new query always starts again at page 1 and replaces what was shown.
        searchGift(mCurrentPage, text, false, true);
    }

    public void searchGift(final int page, final String text, final boolean isAdd, boolean isNotice) {
        final BaseNetTasks baseNetTasks = new BaseNetTasks(getActivity(), isNotice) //BaseNetTasks获取网络数据，并回调到本页面
        {
            @Override
            public void onBizResult(Object result) {
                // Hiding the notice first removes any earlier "no result" message before new
                // results are shown.
                hideNotice();
                ArrayList<Gift> giftlist = (ArrayList) result;
                if (isAdd) {
                    mGiftAdapter.addData(giftlist);
                    // For example, with page 1 shown, a pull-up asks for page 2 and success makes
                    // mCurrentPage 2; a failed request leaves it at 1, so the next pull-up asks
                    // for page 2 again.
                    mCurrentPage++;
                } else {
                    mGiftAdapter.setData(giftlist);
                }
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFinish() {
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            protected void onEmpty() {
                // An empty first page shows the no-result notice over the list. An empty appended
                // page leaves the shown results alone.
                if (!isAdd) {
                    showNotice(getString(R.string.no_result));
                }
            }

            @Override
            public BgNoticeable getBgNoticeable() {
                return GiftFragment.this;
            }

            @Override
            public Object execBizTask() {
                // Search mode sends the user's text as the keyword.
                return GiftBiz.getInstance(getActivity()).getGiftsByPage(page, text);
            }
        };
        baseNetTasks.startTask();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A general refresh only reloads the listing. In search mode it does nothing beyond the
        // superclass call.
        if (!mIsSearch) {
            mCurrentPage = 1;
            loadGiftList(mCurrentPage, false, true);
        }
    }

    public void loadGiftList(final int page, final boolean isAdd, boolean isNotice) {
        MyLog.d(TAG, "loadGiftList");
        final BaseNetTasks baseNetTasks = new BaseNetTasks(getActivity(), isNotice) {
            @Override
            public void onBizResult(Object result) {
                ArrayList<Gift> giftlist = (ArrayList) result;
                if (isAdd) {
                    mGiftAdapter.addData(giftlist);
                    mCurrentPage++;
                } else {
                    mGiftAdapter.setData(giftlist);
                }
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public BgNoticeable getBgNoticeable() {
                return GiftFragment.this;
            }

            @Override
            public void onFinish() {
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public Noticeable getNoticeable() {
                // Listing mode sends its notices to the host's title bar, so the host must be a
                // TitleActivity.
                return new TopViewNotice((TitleActivity) GiftFragment.this.getActivity());
            }

            @Override
            protected void onEmpty() {
                TitleActivity activity = (TitleActivity) getActivity();
                // In listing mode an empty result shows "no more data" in the title bar, whether
                // the request was a first page or an append.
                activity.showTopNotice(getString(R.string.no_more_data));
            }

            @Override
            public Object execBizTask() {
                // The listing is a query for the fixed gift_word text, so both modes use the same
                // paged query.
                return GiftBiz.getInstance(getActivity()).getGiftsByPage(page, getString(R.string.gift_word));
            }
        };
        baseNetTasks.startTask();
    }

    /**
     * 将标题显示为“礼包“
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MyLog.d("title", "set gift title");
            TitleActivity activity = (TitleActivity) getActivity();
            activity.requestShowTitle();
            activity.setTitleText(getString(R.string.title_gift));
            ImageView searchView = new ImageView(getActivity());
            searchView.setImageResource(R.drawable.title_search);
            activity.setTitleView(TitleActivity.LEFT_IMAGEVIEW1, searchView, Util.getPx(getActivity(), 20), Util.getPx(getActivity(), 20));
            // The title click listener is set each time this fragment becomes visible, so that
            // search clicks come here.
            activity.setOnTitleClickListener(this);
        }
    }

    /**
     * 点击标题栏的搜索时，跳转到搜索界面
     *
     * @param id
     */
    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case TitleActivity.LEFT_IMAGEVIEW1:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts at page 1 with replace, in whichever mode, and without the
        // notice.
        mCurrentPage = 1;
        if (mIsSearch) {
            searchGift(mCurrentPage, mSearchText, false, false);
        } else {
            loadGiftList(mCurrentPage, false, false);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mIsSearch) {
            // Search pull-up uses the saved query and asks for the next page to append.
            searchGift(mCurrentPage + 1, mSearchText, true, false);
        } else {
            loadGiftList(mCurrentPage + 1, true, false);
        }
    }
}
