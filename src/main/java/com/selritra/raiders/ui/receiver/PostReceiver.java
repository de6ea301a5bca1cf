/*
 * Broadcast receiver whose onReceive takes each delivered intent and does nothing with it.
 */
package com.selritra.raiders.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PostReceiver extends BroadcastReceiver {
    public PostReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
