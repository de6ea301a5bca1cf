/*
 * Stores an Android Context, passed in at construction, for subclasses to use through a protected
 * field.
 */
package com.selritra.raiders.biz.base;

import android.content.Context;

public class BaseBiz {
    protected Context mContext;

    public BaseBiz(Context context) {
        mContext = context;
    }
}
