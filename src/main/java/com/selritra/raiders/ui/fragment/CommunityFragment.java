/*
 * Shows a pull-to-refresh list of comments for one topic, where the topic is looked up by the
 * topic_id string resource joined to this fragment's category with an underscore. Every load makes
 * two steps through the Cyan singleton: it first resolves the topic key to a numeric topic ID,
 * then fetches one page of comments for that ID. Pulling down reloads page 1 and replaces the
 * list. Pulling up fetches the next page and appends it. A broadcast sent after a successful post
 * reloads page 1, and tapping a row opens PostDetailActivity for that comment.
 */
package com.selritra.raiders.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.activity.PostDetailActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.ui.adapter.PostAdapter;
import com.selritra.raiders.ui.view.fresh.PullToRefreshBase;
import com.selritra.raiders.ui.view.fresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.List;

import yingxiongtuan.hbook.us.R;

/**
 * 社区Fragment
 *
 */
@SuppressLint("NewApi")
public class CommunityFragment extends NoticeFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private static final String TAG = "CommunityFragment";
    private PullToRefreshListView mPullToRefreshListView;//刷新控件
    private ListView mCommentListView;//列表视图
    private PostAdapter mPostAdapter;//适配器
    /**
     * Overwritten each time the topic lookup succeeds and stays 0 until then; onItemClick sends it
     * to the detail screen.
     */
    private long mTopic_id;//话题ID
    private String mCategory;//栏目信息
    /**
     * The last page shown, changed only when a page of comments is accepted, so a failed or
     * repeated pull-up asks for the same next page again.
     */
    private int mCurrentPage = 1;//当前页面

    public CommunityFragment() {

    }

    /**
     * The category goes into the arguments as well as the field, so a copy re-created through the
     * no-argument constructor still gets it back in getContentView.
     */
    public CommunityFragment(String category) {
        mCategory = category;
        Bundle args = new Bundle();
        args.putString("category", category);
        setArguments(args);
    }


    @Override
    protected View getContentView() {
        // Arguments take priority over the field; with no arguments and the no-argument
        // constructor, mCategory stays null and the key ends in "_null".
        if (getArguments() != null) {
            mCategory = getArguments().getString("category");
        }
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_community, null);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.fc_prlv_post);//下拉刷新控件
        mPullToRefreshListView.setOnRefreshListener(this);//设置下拉刷新数据回调
        mCommentListView = mPullToRefreshListView.getRefreshableView();//获取列表视图
        mCommentListView.setOnItemClickListener(this);//设置列表监听
        mPostAdapter = new PostAdapter(getActivity());//初始化适配器
        mCommentListView.setAdapter(mPostAdapter);//将列表与适配器绑定
        // The first load is page 1, replaces the data, and shows the full-page loading notice.
        loadTopicIdAndComments(mCurrentPage, true, false);//加载数据

        //动态注册广播接收者，接收到发帖成功的广播后重新加载第一页
        IntentFilter filter = new IntentFilter("com.selritra.raiders.ui.activity.PostActivity.PostSuccess");
        // Registered each time the content view is built and unregistered in onDestroyView, so the
        // two calls must stay paired one to one.
        getActivity().registerReceiver(mPostReceiver, filter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //销毁的时候要取消注册广播接收者
        getActivity().unregisterReceiver(mPostReceiver);
    }

    /**
     * 加载评论和评论ID
     *
     * @param page
     * @param isShowBg
     * @param isAdd
     */
    private void loadTopicIdAndComments(final int page, boolean isShowBg, final boolean isAdd) { //isShowBg：是否需要显示该页面的整个背景
        if (isShowBg) {
            showNotice("加载中...", -1, false);
        }

        // The key is the resource text, "_", then the category; for example "t" and "news" give
        // "t_news".
        Cyan.getInstance(getActivity()).loadTopicID(getString(R.string.topic_id)+"_"+mCategory, new Cyan.OnGetTopicListener() {

            /**
             * 获取话题ID成功的时候回调
             * @param data
             */
            @Override
            public void onGetTopicSuccess(TopicLoadResp data) {
                mTopic_id = data.topic_id;
                Cyan.getInstance(getActivity()).loadComments(data.topic_id, page, new Cyan.OnGetCommentListener() {
                            @Override
                            public void onGetCommentsSuccess(List<Comment> list) {
                                List<Comment> nowData = mPostAdapter.getData();
                                // If the newest shown comment and the first fetched one have the
                                // same comment_id, the page is taken as a repeat: only the spinner
                                // stops, and the data, page number and loading notice stay as they
                                // were. For example, shown ids ending in 42 and a fetched page
                                // starting with 42 leave the list unchanged.
                                if (nowData.size() > 0 && list.size() > 0 && nowData.get(nowData.size() - 1).comment_id == list.get(0).comment_id) {
                                    mPullToRefreshListView.onRefreshComplete();
                                } else {
                                    hideNotice();
                                    if (isAdd) {
                                        // The page number is recorded only here, after a
                                        // successful fetch, so mCurrentPage + 1 always points at
                                        // the page that has not been shown yet.
                                        updatePage(page);
                                        mPostAdapter.addData(list);
                                    } else {
                                        // A replace always means the list now holds page 1.
                                        updatePage(1);
                                        mPostAdapter.setData(list);
                                    }

                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }

                            /**
                             * 失败时回调
                             * @param message
                             */
                            @Override
                            public void onFail(String message) {
                                hideNotice();
                                // Failures are reported in the host's title bar, so the host
                                // activity must be a TitleActivity.
                                TitleActivity activity = (TitleActivity) getActivity();
                                activity.showTopNotice(message);
                                mPullToRefreshListView.onRefreshComplete();
                            }
                        }
                );
            }

            /**
             * 获取话题ID失败的时候回调
             * @param msg
             */
            @Override
            public void onFail(String msg) {
                hideNotice();
                TitleActivity activity = (TitleActivity) getActivity();
                activity.showTopNotice(msg);
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 更新页码
     *
     * @param page
     */
    public void updatePage(int page) {
        mCurrentPage = page;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads page 1 with replace and no background notice.
        loadTopicIdAndComments(1, false, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the page after the last one accepted and appends it.
        loadTopicIdAndComments(mCurrentPage + 1, false, true);
    }

    /**
     * 列表被点击的时候回调
     * @param parent
     * @param view
     * @param position  点击的位置
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list's own adapter at the clicked position, not from
        // mPostAdapter.
        Comment comment = (Comment) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        intent.putExtra("comment", comment);
        // The numeric topic ID is sent under the key "category".
        intent.putExtra("category", mTopic_id);
        startActivity(intent);
    }

    private BroadcastReceiver mPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a post succeeds, page 1 is reloaded and replaces the list so the new post
            // shows, and a success notice appears in the title bar.
            mCurrentPage = 1;
            loadTopicIdAndComments(mCurrentPage, false, false);
            TitleActivity activity = (TitleActivity) getActivity();
            activity.showTopNotice("发表成功");
        }
    };
}
