/*
 * Noticeable that shows each message as a centered toast through MyToast, using the context given
 * at construction.
 */
package com.selritra.raiders.ui.task;

import android.content.Context;

import com.selritra.raiders.ui.view.MyToast;

public class ToastNotice implements Noticeable {

    private Context mContext;
    public ToastNotice(Context context) {
        mContext = context;
    }

    @Override
    public void showNotice(String msg) {
        MyToast.showCenterToast(mContext, msg);
    }

}
