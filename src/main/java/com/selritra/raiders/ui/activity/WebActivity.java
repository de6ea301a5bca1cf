/*
 * Shows a web page in a WebView under a title bar with a back arrow. The address comes from the
 * launching intent's KEY_URL extra, and tapping the arrow finishes the activity.
 */
package com.selritra.raiders.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

public class WebActivity extends TitleActivity implements TitleActivity.OnTitleClickListener{
    WebView mWebView;
    public static final String KEY_URL = "url";
    @Override
    public View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_web, null);
        mWebView = (WebView) view.findViewById(R.id.aw_wb_webview);
        String url = getIntent().getStringExtra(KEY_URL);
        MyLog.d("weburl", "webview=" + mWebView + ", url=" + url);
        // A missing or empty URL leaves the WebView blank instead of loading anything.
        if(url!=null&&!url.equals("")){
            mWebView.loadUrl(url);
        }
        initTitle();
        return view;
    }
    private void initTitle(){

        ImageView leftImageView =  new ImageView(this);
        leftImageView.setImageResource(R.drawable.title_left_arrow);
        leftImageView.setContentDescription(getString(R.string.title_back));
        setTitleView(LEFT_IMAGEVIEW1, leftImageView,Util.getPx(this, 11), Util.getPx(this, 18));
        setOnTitleClickListener(this);
        
    }
    @Override
    public void onTitleClick(int clickid) {
        switch(clickid){
        // Only the left arrow is handled; other title clicks do nothing.
        case LEFT_IMAGEVIEW1:
            finish();
            break;
        }
        
    }
}
