/*
 * Fetches article listings and article details from an HTTP service that answers in XML, and turns
 * the replies into lists of Raider or RaiderContentItem objects. Each public method builds request
 * parameters, calls SyncHttpClient.get with an HttpXmlHandler, then reads the handler's pull
 * parser right after get returns and hands it to one of the two private parse loops. When the
 * handler yields no parser, the public methods return null instead of parsing.
 */
package com.selritra.raiders.net;

import android.content.Context;

import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.RaiderContentItem;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.net.base.HttpXmlHandler;
import com.selritra.raiders.net.base.RequestParams;
import com.selritra.raiders.net.base.SyncHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RaiderDal {
	private static final String TAG = "RaiderDal";
	private static final String XML_TAG_ARTICLE = "article";
	private static final String XML_TAG_CONTENT = "p";

	/**
	 * Passed to every SyncHttpClient this object creates, one client per request.
	 */
	private Context mContext;

	public RaiderDal(Context context) {
		mContext = context;
	}

	/**
	 * Walks the whole XML stream, creating the result list at START_DOCUMENT and one Raider per
	 * article element; other tags are only logged, so two article elements yield a list of two.
	 */
	private ArrayList<Raider> parseRaider(XmlPullParser parser) {
		Raider raider = null;
		ArrayList<Raider> raiderlist = null;
		try {
			int eType = parser.getEventType();

			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_DOCUMENT:
					raiderlist = new ArrayList<Raider>();
					break;
				case XmlPullParser.START_TAG:
					MyLog.d(TAG, "tag:" + parser.getName());

					if (parser.getName().equals(XML_TAG_ARTICLE)) { // 如果是article标签则进行创建

						raider = new Raider();
						// id, ding, click and show are parsed as integers; the other attributes
						// are stored as strings.
						raider.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
						raider.setTitle(parser.getAttributeValue(null, "t"));
						raider.setImageUrl(parser.getAttributeValue(null, "p"));
						raider.setDate(parser.getAttributeValue(null, "date"));
						raider.setDingCount(Integer.parseInt(parser.getAttributeValue(null, "ding")));
						raider.setClickCount(Integer.parseInt(parser.getAttributeValue(null, "click")));
						raider.setShowCount(Integer.parseInt(parser.getAttributeValue(null, "show")));
						raider.setFrom(parser.getAttributeValue(null, "from"));
						raider.setFromUrl(parser.getAttributeValue(null, "fromurl"));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals(XML_TAG_ARTICLE)) {
						// Appends the Raider built at the matching article start tag, so an
						// article counts only once its end tag is reached.
						raiderlist.add(raider);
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
		return raiderlist;
	}

	/**
	 * Page size is fixed at 20, so pageNumber selects which block of 20 articles the server
	 * returns.
	 */
	public ArrayList<Raider> getRaiders(int pageNumber, String category, String topicid, String keywords) {
		MyLog.d(TAG, "getRaiders");
		SyncHttpClient client = new SyncHttpClient(mContext);
		HttpXmlHandler handler = new HttpXmlHandler();
		RequestParams urlParams = new RequestParams();

		urlParams.put("page", String.format("%d", pageNumber));
		urlParams.put("pagesize", "20");
		// A keyword search replaces the category filter: getRaiders(3, "c", null, "k") sends
		// page=3, pagesize=20, deviceTypeId=2 and title=k, but no classes.
		if (keywords == null)
			urlParams.put("classes", category);
		urlParams.put("deviceTypeId", "2");
		if (topicid != null)
			urlParams.put("topicid", topicid);
		if (keywords != null)
			urlParams.put("title", keywords);

		MyLog.d(TAG, "client:get");
		client.get("http://app.strategy.example/openinterface/gethelperbypage.ashx", urlParams, handler);
		XmlPullParser parser = handler.getXmlPullParser();

		if (parser == null)
			return null;
		else
			return parseRaider(parser);
	}


	/**
	 * Builds one RaiderContentItem per p element, taking classe and src from its attributes and
	 * its content from the first text inside it that is not whitespace.
	 */
	private ArrayList<RaiderContentItem> parseRaiderContentItem(XmlPullParser parser) {
		RaiderContentItem raiderContentItem = null;
		ArrayList<RaiderContentItem> raiderContentItemList = null;
		try {
			int eType = parser.getEventType();

			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_DOCUMENT:
					raiderContentItemList = new ArrayList<RaiderContentItem>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(XML_TAG_CONTENT)) {
						raiderContentItem = new RaiderContentItem();
						raiderContentItem.setClasse(parser.getAttributeValue(null, "classe"));
						raiderContentItem.setSrc(parser.getAttributeValue(null, "src"));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					MyLog.d(TAG, "text=" + text);
					// Spaces, newlines and tabs are stripped only for the emptiness test, so a
					// text node of " \n\t" becomes "" and is skipped.
					text = text.replaceAll(" ", "");
					text = text.replaceAll("\n", "");
					text = text.replaceAll("\t", "");
					MyLog.d(TAG, "text=" + text);
					if (!text.equals("") && raiderContentItem != null) {
						// The original, unstripped text is what gets stored as content.
						raiderContentItem.setContent(parser.getText());
						raiderContentItemList.add(raiderContentItem);
						// Clearing the item means later text inside the same p is ignored, and a p
						// holding only whitespace is never added.
						raiderContentItem = null;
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
		return raiderContentItemList;
	}

	/**
	 * With isContent true the reply is parsed as content paragraphs; with false, typeid=1 is added
	 * and the reply is parsed like a listing. The return type is Object, so callers cast to the
	 * list type matching the flag.
	 */
	public Object getRaiderDetail(Raider raider, boolean isContent) {
		SyncHttpClient client = new SyncHttpClient(mContext);
		HttpXmlHandler handler = new HttpXmlHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("id", "" + raider.getId());
		if (!isContent)
			urlParams.put("typeid", "1");
		client.get("http://app.strategy.example/openinterface/gethelperdetails.ashx", urlParams, handler);
		XmlPullParser parser = handler.getXmlPullParser();

		if (isContent) {
			if (parser == null)
				return null;
			else {
				return parseRaiderContentItem(parser);
			}
		} else {
			MyLog.d(TAG, "parser=" + parser);
			if (parser == null) {
				return null;
			} else {
				ArrayList<Raider> raiderList = parseRaider(parser);
				MyLog.d(TAG, "size=" + raiderList.size());
				for (Raider raiderItem : raiderList) {
					MyLog.d(TAG, "raider=" + raiderItem.getTitle());
				}
				return raiderList;
			}
		}
	}

}
