package com.selritra.raiders.net;

import android.content.Context;

import com.selritra.raiders.entity.Banner;
import com.selritra.raiders.net.base.HttpXmlHandler;
import com.selritra.raiders.net.base.RequestParams;
import com.selritra.raiders.net.base.SyncHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import yingxiongtuan.hbook.us.R;

/**
 * Each method issues its request and parses the reply on the calling thread, returning a list of
 * Banner.
 */
public class BannerDal {
	private Context mContext;

	public BannerDal(Context context) {
		mContext = context;
	}

	private static final String TAG_NAME = "item";

	/**
	 * Parser must be at START_DOCUMENT, since the list is created only there. On an XML or IO
	 * error the banners read so far are returned.
	 */
	public ArrayList<Banner> parseBanner(XmlPullParser parser) {
		Banner banner = null;
		ArrayList<Banner> bannerlist = null;

		try {
			int eType = parser.getEventType();

			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_DOCUMENT:
					bannerlist = new ArrayList<Banner>();
					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equals(TAG_NAME)) {
						banner = new Banner();

						String strID = parser.getAttributeValue(null, "id");
						// Missing or empty numeric attributes leave the Banner default; a
						// non-numeric value throws NumberFormatException.
						if (strID != null && !strID.equals("")) {
							banner.setId(Integer.parseInt(strID));
						}
						banner.setTitle(parser.getAttributeValue(null, "title"));
						String strTypeid = parser.getAttributeValue(null, "typeid");
						if (strTypeid != null && !strTypeid.equals("")) {
							banner.setTypeid(Integer.parseInt(strTypeid));
						}
						String strMode = parser.getAttributeValue(null, "mode");
						if (strMode != null && !strMode.equals("")) {
							banner.setMode(Integer.parseInt(strMode));
						}
						banner.setImage(parser.getAttributeValue(null, "image"));
						banner.setLink(parser.getAttributeValue(null, "link"));
					}
					break;
				case XmlPullParser.END_TAG:
					// A banner is added only when its closing item tag is reached.
					if (parser.getName().equals(TAG_NAME)) {
						bannerlist.add(banner);
					}
					break;
				}
				eType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bannerlist;
	}

	public ArrayList<Banner> getBannerByTypeId(int typeID) {
		SyncHttpClient client = new SyncHttpClient(mContext);
		HttpXmlHandler handler = new HttpXmlHandler();
		RequestParams urlParams = new RequestParams();
        urlParams.put("topicid", mContext.getString(R.string.topic_id));
        urlParams.put("typeid", "" + typeID);

		client.get("http://app.arena.example/flashinterface/GetAppBanner.ashx", urlParams, handler);
		XmlPullParser parser = handler.getXmlPullParser();

		// Null means no parseable reply, as distinct from an empty list.
		if (parser == null)
			return null;
		else
			return parseBanner(parser);
	}
}
