/*
 * Callbacks for a background notice view that shows, hides and refreshes messages.
 */
package com.selritra.raiders.ui.task;

public interface BgNoticeable {
    void showNotice(String msg, int type, boolean isFull);
    void showNotice(String msg, int type);
    void showNotice(String msg);
    void hideNotice();
    void onRefresh();
}
