/*
 * Shows a pull-to-refresh grid of videos, either for one category or for search results, and opens
 * the player when one is tapped. Pages are fetched through VideoBiz inside BaseNetTasks whose
 * callbacks either replace the adapter data on a refresh or append to it when loading more.
 * mCurrentPage is shared by both modes: a refresh resets it to 1, and a load-more asks for
 * mCurrentPage + 1 but only advances the counter once results arrive. In search mode nothing loads
 * until search() supplies the text that later pulls reuse.
 */
package com.selritra.raiders.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.ui.adapter.VideoAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.ui.task.Noticeable;
import com.selritra.raiders.ui.task.TopViewNotice;
import com.selritra.raiders.ui.view.fresh.PullToRefreshBase;
import com.selritra.raiders.ui.view.fresh.PullToRefreshGridView;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class VideoFragment extends NoticeFragment implements PullToRefreshBase.OnRefreshListener2<GridView>,
        AdapterView.OnItemClickListener {
    private static final String TAG = "VideoFragment";

    private PullToRefreshGridView mVideoRefreshGridView;
    private GridView mVideoGridView;
    private VideoAdapter mVideoAdapter;
    private VideoBiz mVideoBiz;
    /**
     * Last page successfully loaded; starts at 1 and is advanced only in the load-more branch of a
     * result callback.
     */
    private int mCurrentPage = 1;
    /**
     * When true, the grid is filled only through search(), and both pull callbacks call
     * searchVideo instead of loadVideoList.
     */
    private boolean mIsSearch = false;
    private static final int mColumnsNumber = 2;
    private String mCategory;
    /**
     * Last text passed to search(), reused when the grid is pulled in either direction.
     */
    private String mSearchText;


    public VideoFragment() {
    }

    /**
     * The category is stored in the arguments as well as in the field, so it is still available
     * when the fragment is re-created through the no-argument constructor; getContentView reads it
     * back from there.
     */
    public VideoFragment(String category) {
        mCategory = category;
        Bundle args = new Bundle();
        args.putString("category", category);
        setArguments(args);
    }

    public VideoFragment(boolean isSearch) {
        mVideoAdapter = new VideoAdapter(getActivity());
        mIsSearch = true;
    }

    @Override
    protected View getContentView() {
        if (getArguments() != null) {
            mCategory = getArguments().getString("category");
        }
        mVideoBiz = VideoBiz.getInstance(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video, null);
        mVideoRefreshGridView = (PullToRefreshGridView) contentView.findViewById(R.id.fv_prgv_videolist);
        mVideoRefreshGridView.setOnRefreshListener(this);
        mVideoGridView = mVideoRefreshGridView.getRefreshableView();
        mVideoAdapter = new VideoAdapter(getActivity());
        mVideoGridView.setAdapter(mVideoAdapter);
        mVideoGridView.setOnItemClickListener(this);

        // Search mode waits for search() to supply the text, so only category mode loads page 1 as
        // soon as the view is built.
        if (!mIsSearch) {
            loadVideoList(mCurrentPage, true, true);
        }
        return contentView;
    }

    @Override
    public void search(String searchText) {
        super.search(searchText);
        mSearchText = searchText;
        // A new query always starts over from the first page and replaces whatever the grid
        // currently shows.
        mCurrentPage = 1;
        searchVideo(mCurrentPage, searchText, true, true);
    }

    public void searchVideo(final int page, final String searchText, final boolean isRefresh, boolean isShowBg) {
        new BaseNetTasks(getActivity(), isShowBg) {

            @Override
            public void onBizResult(Object result) {
                ArrayList<Video> videolist = (ArrayList<Video>) result;
                // Clears a notice that onEmpty may have shown for an earlier query with no
                // results.
                hideNotice();
                if (isRefresh) {
                    mVideoAdapter.setData(videolist);
                } else {
                    // Example: with page 2 loaded, a pull-up requests page 3, and only this
                    // success moves mCurrentPage to 3; a request that never reaches this callback
                    // leaves it at 2, so the next pull asks for page 3 again.
                    mCurrentPage++;
                    mVideoAdapter.addData(videolist);
                }
                // The grid field is assigned only in getContentView, so it can still be null if
                // search() runs before the view is built.
                if (mVideoRefreshGridView != null) {
                    mVideoRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            protected void onEmpty() {
                // An empty next page is ignored here; only an empty first page reports that the
                // query had no results.
                if (isRefresh) {
                    showNotice(getString(R.string.no_result));
                }
            }

            @Override
            public void onFinish() {
                if (mVideoRefreshGridView != null) {
                    mVideoRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            public Noticeable getNoticeable() {
                return new TopViewNotice((TitleActivity) (getActivity()));
            }

            @Override
            public Object execBizTask() {
                return mVideoBiz.searchVideos(page, searchText);
            }
        }.startTask();

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (!mIsSearch) {
            loadVideoList(mCurrentPage, true, true);
        }
    }

    public void loadVideoList(final int page, final boolean isRefresh, boolean isShowBg) {

        new BaseNetTasks(getActivity(), isShowBg) {

            @Override
            public void onBizResult(Object result) {
                ArrayList<Video> videolist = (ArrayList<Video>) result;
                for (int i = 0; i < videolist.size(); i++) {
                    MyLog.d(TAG, "name=" + videolist.get(i).getTitle());
                }

                if (isRefresh) {
                    mVideoAdapter.setData(videolist);
                } else {
                    mCurrentPage++;
                    mVideoAdapter.addData(videolist);
                }
            }

            @Override
            public void onFinish() {
                if (mVideoRefreshGridView != null) {
                    mVideoRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            protected void onEmpty() {
                // Unlike search, an empty result shows the no-more-data notice whether the request
                // was a refresh or a load-more.
                TitleActivity activity = (TitleActivity) getActivity();
                activity.showTopNotice(getString(R.string.no_more_data));
            }

            @Override
            public BgNoticeable getBgNoticeable() {
                // The fragment itself serves as the background notice target for category loads;
                // searchVideo does not override this method.
                return VideoFragment.this;
            }

            @Override
            public Noticeable getNoticeable() {
                return new TopViewNotice((TitleActivity) (getActivity()));
            }

            @Override
            public Object execBizTask() {
                return mVideoBiz.getVideosByCategory(page, mCategory);
            }
        }.startTask();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        MyLog.d(TAG, "onPullDownToRefresh");
        // Pulling down always restarts from page 1 and passes false for isShowBg, unlike the
        // initial load and search().
        mCurrentPage = 1;
        if (mIsSearch) {
            searchVideo(mCurrentPage, mSearchText, true, false);
        } else {
            loadVideoList(mCurrentPage, true, false);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        MyLog.d(TAG, "onPullUpToRefresh");
        if (mIsSearch) {
            searchVideo(mCurrentPage + 1, mSearchText, false, false);
        } else {

            loadVideoList(mCurrentPage + 1, false, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole adapter list and the tapped index are passed to PlayVideoActivity, so the
        // player receives every loaded video, not just the tapped one.
        Video video = (Video)mVideoAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        ArrayList<Video> videoList = mVideoAdapter.getData();
        intent.putExtra("video", videoList);
        intent.putExtra("current_video", position);
        getActivity().startActivity(intent);
    }
}
