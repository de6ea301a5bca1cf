/*
 * Adapts a TitleActivity to the Noticeable interface by forwarding each notice message to the
 * activity's top notice bar.
 */
package com.selritra.raiders.ui.task;

import com.selritra.raiders.ui.activity.TitleActivity;

public class TopViewNotice implements Noticeable {
    private TitleActivity mActivity;
    public TopViewNotice(TitleActivity activity) {
        mActivity = activity;
    }

    @Override
    public void showNotice(String msg) {
        mActivity.showTopNotice(msg);
    }

}
