/*
 * Declares the three ad display calls that Advert implements.
 */
package com.selritra.raiders.replace;

import android.widget.LinearLayout;

public interface IAdvert {

	void showBanner(LinearLayout adGroup);

	void showFullScreen();

	void showInsertAd();
}
