/*
 * Navigation fragment for the community section that sets the navigation type to "8" and controls
 * the host TitleActivity's title bar while it is visible. A search icon goes on the left whenever
 * the fragment is shown. The post icon on the right, and the click listener for both icons, are
 * only installed once categories have arrived and the fragment is visible, so whichever of the two
 * happens second sets them up. A click on post opens PostActivity with the category list and
 * expects a result back.
 */
package com.selritra.raiders.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selritra.raiders.entity.Category;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.PostActivity;
import com.selritra.raiders.ui.activity.SearchActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 社区导航
 *
 */
public class CommunityNaviFragment extends NavigationFragment implements TitleActivity.OnTitleClickListener {
    private static final String TAG = "CommunityNaviFragment";
    private ArrayList<Category> mCategorieList = new ArrayList<>();
    private boolean mIsGetCategory = false;
    private boolean isShow = false;

    /**
     * Matches the request code checked in onActivityResult.
     */
    public static final int RQUEST_CODE_POST = 1;

    /**
     * 创建社区导航fragment
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The type is set before delegating, so it is already in place while the superclass builds
        // the view.
        setType("8");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tracks visibility so that initRight only touches the title bar while this fragment is
        // shown.
        isShow = !hidden;
        if (!hidden) {
            MyLog.d("title", "set community title");
            initTitle();
        }
    }

    private void initTitle() {
        TitleActivity activity = (TitleActivity) getActivity();
        activity.requestShowTitle();
        activity.setTitleText(getString(R.string.title_community));
        ImageView searchView = new ImageView(getActivity());
        searchView.setImageResource(R.drawable.title_search);
        activity.setTitleView(TitleActivity.LEFT_IMAGEVIEW1, searchView, Util.getPx(getActivity(), 20), Util.getPx(getActivity(), 20));
        // Categories that arrived while the fragment was hidden get their post button here, once
        // it becomes visible.
        if (mIsGetCategory) {
            initRight();
        }
    }

    /**
     * 初始化右边
     */
    private void initRight() {
        // If categories arrive while the fragment is hidden, this does nothing and initTitle
        // installs the button later.
        if (isShow) {
            TitleActivity activity = (TitleActivity) getActivity();
            ImageView postView = new ImageView(getActivity());
            postView.setImageResource(R.drawable.title_post);
            activity.setTitleView(TitleActivity.RIGHT_IMAGEVIEW1, postView, Util.getPx(getActivity(), 20), Util.getPx(getActivity(), 20));
            // This is the only place the listener is registered, so the search icon only responds
            // after categories have arrived.
            activity.setOnTitleClickListener(this);
        }

    }

    /**
     * 获取待发帖的分类
     *
     * @param categories
     */
    @Override
    public void onGetCategory(ArrayList<Category> categories) {
        // The superclass gets the categories first, then they are kept for the post screen.
        super.onGetCategory(categories);
        mCategorieList = categories;
        mIsGetCategory = true;
        initRight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.d(TAG, "onActivity Result");
        // A success notice appears only for the post request code together with PostActivity's OK
        // result code.
        if (requestCode == RQUEST_CODE_POST && resultCode == PostActivity.RESULT_CODE_POST_OK) {
            MyLog.d(TAG, "fa biao");
            TitleActivity activity = (TitleActivity) getActivity();
            activity.showTopNotice("发表成功");
        }
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case TitleActivity.LEFT_IMAGEVIEW1:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(searchIntent);
                break;
            case TitleActivity.RIGHT_IMAGEVIEW1:
                Intent postIntent = new Intent(getActivity(), PostActivity.class);
                // The category list received in onGetCategory goes to the post screen, which is
                // empty if none has arrived yet.
                postIntent.putExtra("categories", mCategorieList);
                getActivity().startActivityForResult(postIntent, RQUEST_CODE_POST);
                break;
            default:
                break;
        }
    }
}
