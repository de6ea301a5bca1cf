/*
 * Wraps a subclass's content view in a shared layout that also holds a text notice panel with an
 * optional icon and a background notice. onCreateView inflates that layout, looks up the notice
 * views, registers this fragment as their click listener and inserts the view from getContentView.
 * Every showNotice overload ends in the three-argument form, which shows the text panel and
 * records whether tapping it should refresh. Tapping the background notice always calls onRefresh,
 * and tapping the text notice calls it only when that flag is set.
 */
package com.selritra.raiders.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.task.BgNoticeable;

import yingxiongtuan.hbook.us.R;

public abstract class NoticeFragment extends BaseFragment implements
        BgNoticeable, View.OnClickListener {
    private static final String TAG = "NoticeFragment";
    
    private ViewGroup mContainer;
    private View mBgNotice;
    private ImageView mBgNoticeImg;

    private ViewGroup mTextNoticeContainer;
    private TextView mTextNotice;
    private ImageView mImageNotice;

    /**
     * Each showNotice call overwrites this flag, and the shorter overloads pass false, so a later
     * tap on the text notice does nothing unless the latest call asked for a refresh.
     */
    private boolean mIsRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_notice, null);
        mContainer = (ViewGroup) root.findViewById(R.id.nf_fl_content);
        mBgNotice = root.findViewById(R.id.nf_ll_net_notify);
        mBgNoticeImg = (ImageView) root.findViewById(R.id.nf_iv_net_image);

        mTextNoticeContainer = (ViewGroup) root.findViewById(R.id.nf_ll_text_notify);
        mTextNotice = (TextView) root.findViewById(R.id.nf_tv_text_notivy);
        mImageNotice = (ImageView) root.findViewById(R.id.nf_iv_logo);

        mTextNoticeContainer.setOnClickListener(this);
        mBgNotice.setOnClickListener(this);
        // getContentView is called once each time the view is created, and its result becomes a
        // child of the content frame.
        mContainer.addView(getContentView());

        return root;
    }

    protected abstract View getContentView();

    @Override
    public void showNotice(String text) {
        // -1 leaves the current icon unchanged, because the three-argument form skips
        // setImageResource for that value.
        showNotice(text, -1, false);
    }

    @Override
    public void showNotice(String text, int resourceID) {
        showNotice(text, resourceID, false);
    }

    @Override
    public void showNotice(String text, int resourceID, boolean isRefresh) {
        MyLog.d(TAG, "showNotice:mTextNoticeContainer="+mTextNoticeContainer+",class="+String.valueOf(getClass()));
        mTextNoticeContainer.setVisibility(View.VISIBLE);
        mTextNotice.setText(text);
        if (resourceID != -1)
            mImageNotice.setImageResource(resourceID);
        mIsRefresh = isRefresh;

    }

    @Override
    public void hideNotice() {
        // INVISIBLE keeps the space the panel takes in the layout, unlike GONE.
        mTextNoticeContainer.setVisibility(View.INVISIBLE);
    }

    private void onNoticeClick() {
        if (mIsRefresh) {
            onRefresh();
        }
    }

    /**
     * Does nothing here, so a subclass must override it for either notice tap to have any effect.
     */
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nf_ll_net_notify:
            onRefresh();
            break;
        case R.id.nf_ll_text_notify:
            onNoticeClick();
            break;

        default:
            break;
        }

    }
}
