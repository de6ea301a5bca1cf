/*
 * Shows one post together with the replies under it. The post arrives as a Comment in the
 * launching intent, and its topic id comes in as a long extra. The ListView gets a PostHeader for
 * the post itself as its header and a CommentAdapter for the replies. A CommentBar at the bottom
 * sends replies. After each successful reply, loadReplyComment refetches page 1 without the
 * loading notice and replaces the adapter data.
 */
package com.selritra.raiders.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.adapter.CommentAdapter;
import com.selritra.raiders.ui.view.CommentBar;
import com.selritra.raiders.ui.view.PostHeader;
import com.selritra.raiders.utility.Util;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

import yingxiongtuan.hbook.us.R;

public class PostDetailActivity extends TitleActivity implements
        TitleActivity.OnTitleClickListener ,
        CommentBar.OnReplyListener{

    private static final String TAG = "PostDetailActivity";

    /**
     * Intent extra holding the Comment that is the post being shown.
     */
    public static final String KEY_COMMENT = "comment";
    /**
     * Intent extra holding the topic id as a long; getContentView uses 0 when it is absent.
     */
    public static final String KEY_CATEGORY = "category";


    private Comment mComment;

    private long mTopicId;

    private ListView mPostListView;

    private PostHeader mPostHeader;

    private CommentAdapter mCommentAdapter;

    private CommentBar mCommentBar;

    private int mCurrrentPage = 1;

    @Override
    public View getContentView() {
        View view = this.getLayoutInflater().inflate(R.layout.activity_post_detail, null);
        mComment = (Comment) getIntent().getSerializableExtra(KEY_COMMENT);
        mTopicId = getIntent().getLongExtra(KEY_CATEGORY,0);

        MyLog.d(TAG,"topicid="+mTopicId);
        mCommentBar = (CommentBar) view.findViewById(R.id.apd_ct_commentbar);
        mCommentBar.setTopicId(mTopicId);
        mCommentBar.setCommentType(mComment, CommentBar.TYPE_POST, this, CommentBar.MODE_NULL);
        mCommentBar.setOnReplyListener(this);

        mPostHeader = new PostHeader(this, mComment, mTopicId,this);
        mCommentAdapter = new CommentAdapter(this, mTopicId);
        mPostListView = (ListView) view.findViewById(R.id.apd_post_listview);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        mPostListView.addHeaderView(mPostHeader);
        mPostListView.setAdapter(mCommentAdapter);
        // The first load shows the loading notice; later reloads from onReplySuccess skip it.
        loadReplyComment(mCurrrentPage,true,true);
        initTitle();

        return view;
    }

    @Override
    public void onReplySuccess() {
        MyLog.d(TAG, "onReplySuccess");
        loadReplyComment(1,false,false);
    }

    /**
     * Fetches the given page of replies to mComment within mTopicId. On success the header
     * refreshes its own data and the adapter's list is replaced, not appended to. On failure only
     * the notice is hidden, so the old list stays.
     */
    public void loadReplyComment(int page, boolean isLoadHeader,boolean isloading) {
        if (isloading) {
            showNotice("加载中...", -1, false);
        }
        Cyan.getInstance(this).loadReplyComment(mTopicId, mComment.comment_id,
                page, new Cyan.OnGetReplyCommentListener() {
                    @Override
                    public void onGetReplyCommentSuccess(List<Comment> commentList) {
                        hideNotice();
                        mPostHeader.loadData();
                        mCommentAdapter.setData(commentList);
                    }

                    @Override
                    public void onFail(String s) {
                        hideNotice();
                    }
                });
    }

    private void initTitle() {
        this.setOnTitleClickListener(this);
        this.setTitleText(getString(R.string.title_community));
        requestShowTitle();
        ImageView leftImageView = new ImageView(this);
        leftImageView.setImageResource(R.drawable.title_left_arrow);
        leftImageView.setContentDescription(getString(R.string.title_back));
        setTitleView(LEFT_IMAGEVIEW1, leftImageView, Util.getPx(this, 11), Util.getPx(this, 18));
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case LEFT_IMAGEVIEW1:
                // The back arrow is the only title view set up here, so it is the only id handled.
                onActivityFinish();
                break;
        }
    }
}
