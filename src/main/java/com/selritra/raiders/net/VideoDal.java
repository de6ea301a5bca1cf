/*
 * Fetches video pages and play urls from the server's XML interface. getVideos builds the query,
 * runs it through SyncHttpClient with an HttpXmlHandler, and passes the pull parser to parseVideo,
 * which turns each video element's attributes into a Video. getVideoPlayUrl joins the text of
 * every url element with ^. Both public methods return null when the handler provides no parser.
 */
package com.selritra.raiders.net;

import android.content.Context;

import com.selritra.raiders.entity.Video;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.net.base.HttpXmlHandler;
import com.selritra.raiders.net.base.RequestParams;
import com.selritra.raiders.net.base.SyncHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoDal {
	private static final String TAG = "VideoDal";
	private static final String XML_TAG_VIDEO = "video";
	private static final String XML_TAG_URL = "url";

	private Context mContext;

	public VideoDal(Context context) {
		mContext = context;
	}

	private ArrayList<Video> parseVideo(XmlPullParser parser) {
		// Holds the video being built between its start tag and its end tag.
		Video video = null;
		ArrayList<Video> videolist = null;
		try {
			int eType = parser.getEventType();

			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created only when the START_DOCUMENT event is seen, so the
					// parser must be positioned at the document start when passed in.
					videolist = new ArrayList<Video>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(XML_TAG_VIDEO)) {
						video = new Video();
						// id and click must be integer text. A missing or non-numeric value throws
						// NumberFormatException, which the catch blocks below do not handle, so it
						// reaches the caller.
						video.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
						video.setTitle(parser.getAttributeValue(null, "t"));
						video.setImageUrl(parser.getAttributeValue(null, "p"));
						video.setClickCount(Integer.parseInt(parser.getAttributeValue(null, "click")));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals(XML_TAG_VIDEO)) {
						// Added at the end tag, so each Video is built from the start tag's
						// attributes alone; nested content is skipped.
						videolist.add(video);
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
		return videolist;
	}

	public ArrayList<Video> getVideos(int pageNumber, String category, String keywords) {
		SyncHttpClient client = new SyncHttpClient(mContext);
		HttpXmlHandler handler = new HttpXmlHandler();
		RequestParams urlParams = new RequestParams();

		// The page number is sent as given. Page size is fixed at 20 and device type at 2.
		urlParams.put("page", String.format("%d", pageNumber));
		urlParams.put("pagesize", "20");
		urlParams.put("deviceTypeId", "2");
		// Keywords take precedence: when keywords are given, the category is not sent.
		if (keywords == null)
			urlParams.put("classes", category);
		else
			urlParams.put("title", keywords);

		client.get("http://app.strategy.example/openinterface/getvideobypage.ashx", urlParams, handler);
		XmlPullParser parser = handler.getXmlPullParser();

		if (parser == null)
			return null;
		else
			return parseVideo(parser);
	}

	/**
	 * 各清晰度的播放地址, 以 ^ 分隔
	 */
	public String getVideoPlayUrl(Video video, int deviceTypeId, int typeId) {
		SyncHttpClient client = new SyncHttpClient(mContext);
		HttpXmlHandler handler = new HttpXmlHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("id", "" + video.getId());
		urlParams.put("deviceTypeId", "" + deviceTypeId);
		urlParams.put("typeid", "" + typeId);

		client.get("http://app.strategy.example/openinterface/getvideourl.ashx", urlParams, handler);
		XmlPullParser parser = handler.getXmlPullParser();
		if (parser == null)
			return null;

		StringBuilder urls = new StringBuilder();
		try {
			int eType = parser.getEventType();
			while (eType != XmlPullParser.END_DOCUMENT) {
				if (eType == XmlPullParser.START_TAG && parser.getName().equals(XML_TAG_URL)) {
					String definition = parser.getAttributeValue(null, "definition");
					// nextText reads the element's text and leaves the parser on its end tag, and
					// next() then moves past it. For example, url elements with text "a" and "b"
					// give "a^b". The definition attribute is only logged, so element order is the
					// only link between a url and its quality.
					String url = parser.nextText().trim();
					MyLog.d(TAG, "definition=" + definition + ", url=" + url);
					if (urls.length() > 0)
						urls.append("^");
					urls.append(url);
				}
				eType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Unlike parseVideo, any error here discards the urls gathered so far and returns
			// null.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// With no url elements the result is null, which VideoBiz turns into BizException.
		if (urls.length() == 0)
			return null;
		return urls.toString();
	}
}
