/*
 * Fetches categories for a topic and type over HTTP and turns the XML reply into Category objects.
 * getCategoriesByTopicAndType sends topicid and typeid through a fresh SyncHttpClient. It then
 * hands the pull parser exposed by the handler to parseCategory, which reads each category
 * element's title and image attributes.
 */
package com.selritra.raiders.net;

import android.content.Context;

import com.selritra.raiders.entity.Category;
import com.selritra.raiders.net.base.HttpXmlHandler;
import com.selritra.raiders.net.base.RequestParams;
import com.selritra.raiders.net.base.SyncHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CategoryDal {

    private static final String TAG = "CategoryDal";
    private static final String XML_TAG_CATEGORY = "category";
    private Context mContext;

    public CategoryDal(Context context) {
        mContext = context;
    }

    /**
     * Walks the events from the parser's current one to END_DOCUMENT. The list is created at
     * START_DOCUMENT, a category start tag fills a new Category from its attributes, and the
     * matching end tag adds it, so two category elements yield a list of two. Other tags are
     * ignored.
     */
    public ArrayList<Category> parseCategory(XmlPullParser parser) {

        Category category = null;
        ArrayList<Category> categorieList = null;

        try {
            int eType = parser.getEventType();

            while (eType != XmlPullParser.END_DOCUMENT) {
                switch (eType) {
                    case XmlPullParser.START_DOCUMENT:
                        categorieList = new ArrayList<Category>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals(XML_TAG_CATEGORY)) {
                            category = new Category();
                            category.setCategory(parser.getAttributeValue(null, "title"));
                            category.setImageUrl(parser.getAttributeValue(null, "image"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(XML_TAG_CATEGORY) && category != null) {
                            categorieList.add(category);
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

        return categorieList;
    }

    public ArrayList<Category> getCategoriesByTopicAndType(String topicID, String typeid) {
        SyncHttpClient client = new SyncHttpClient(mContext);
        HttpXmlHandler handler = new HttpXmlHandler();
        RequestParams urlParams = new RequestParams();
        urlParams.put("topicid", topicID);
        urlParams.put("typeid", typeid);
        client.get("http://app.strategy.example/flashinterface/GetCategoryByTopicID.ashx", urlParams, handler);

        XmlPullParser parser = handler.getXmlPullParser();

        // A null parser from the handler is passed on to the caller as null rather than parsed.
        if (parser == null)
            return null;
        else
            return parseCategory(parser);
    }

}
