/*
 * A navigation page for videos that takes over the activity's shared title bar each time it
 * becomes visible. It sets the video title, places a search icon in the first left slot and
 * registers itself for title clicks, and a click on that icon opens SearchActivity.
 */
package com.selritra.raiders.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.SearchActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

public class VideoNaviFragment extends NavigationFragment implements TitleActivity.OnTitleClickListener {
    private static final String TAG = "VideoNaviFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateview");
        // The type is set before calling super.onCreateView so that the inherited view creation
        // already sees it.
        setType("4");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.d(TAG, "onStart");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title bar and its click listener belong to the activity, so they are set again every
        // time this page is shown; hiding the page leaves them unchanged.
        if (!hidden) {
            TitleActivity activity = (TitleActivity) getActivity();
            activity.requestShowTitle();
            activity.setTitleText(getString(R.string.title_video));
            ImageView viewSearch = new ImageView(getActivity());
            viewSearch.setImageResource(R.drawable.title_search);
            // Both the width and the height of the icon come from Util.getPx with 20.
            activity.setTitleView(TitleActivity.LEFT_IMAGEVIEW1, viewSearch, Util.getPx(getActivity(), 20), Util.getPx(getActivity(), 20));
            activity.setOnTitleClickListener(this);
        }
    }

    @Override
    public void onTitleClick(int titleType) {
        switch (titleType) {
            // Only the search icon is handled here; any other title click type is ignored.
            case TitleActivity.LEFT_IMAGEVIEW1:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }
}
