/*
 * Renders a list of RaiderContentItem entries as rows and picks a layout from each item's
 * getClasse() value. "t" items become a text row. "p" and "v" items become an image row whose
 * picture Picasso loads and scales to the screen width, and "v" rows also open PlayVideoActivity
 * on tap, passing the item's content as the only play URL. setData replaces the whole list and
 * triggers a redraw, and each row's position doubles as its item id.
 */
package com.selritra.raiders.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.entity.RaiderContentItem;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.utility.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class RaiderContentAdapter extends BaseAdapter{
	/**
	 * Starts empty so getCount returns 0 before setData is called; setData keeps the caller's list
	 * by reference rather than copying it.
	 */
	private ArrayList<RaiderContentItem> 	mRaiderContentItemList = new ArrayList<RaiderContentItem>();
	private Context 						mContext;
	private static final String 			TAG = "RaiderContentAdapter";
	
	public RaiderContentAdapter (Context context){
		mContext = context;
	}
	
	public void setData(ArrayList<RaiderContentItem> contentItems){
		mRaiderContentItemList = contentItems;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mRaiderContentItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRaiderContentItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RaiderContentItem contentItem = (RaiderContentItem) getItem(position);
		MyLog.d(TAG, "content=" + contentItem.getContent());
		// A fresh layout is inflated on every call and convertView is never reused, so a text row
		// is never handed an image layout or the reverse.
		if (contentItem.getClasse().equals("t")) {
			convertView = LayoutInflater.from(mContext).inflate(
				R.layout.view_contentitem_text, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.vct_tv_content_text);
			textView.setText(contentItem.getContent());
		} else if (contentItem.getClasse().equals("p") || contentItem.getClasse().equals("v")) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_contentitem_image, null);
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.vci_iv_content_image);
			if (contentItem.getClasse().equals("v")) {
				// The listener captures the final contentItem, so a tap plays the URL of the item
				// this row was built for; the player gets a one-element list with index 0 as the
				// current video.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new
								Intent(mContext, PlayVideoActivity.class);
						ArrayList<Video> videos = new ArrayList<Video>();
						Video video = new Video();
						video.setPlayUrl(contentItem.getContent());
						videos.add(video);
						intent.putExtra("video", videos);
						intent.putExtra("current_video", 0);
						intent.putExtra("is_raider", true);
						mContext.startActivity(intent);
					}
				});
			}
			// The source URL arrives with HTML-escaped ampersands; turning "&amp;" back into "&"
			// restores the query separators before Picasso requests it.
			String imageUrl = contentItem.getSrc().replace("&amp;" , "&");
			Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.image_loading).transform(new Transformation() {
				
				@Override
				public String key() {
					// Picasso uses this string as part of the cache key for transformed images, so
					// every image loaded here shares the same transformation key.
					return "square()";
				}

				@Override
				public Bitmap transform(Bitmap source) {
					int width = source.getWidth();
					int height = source.getHeight();
					int transWidth = Util.getScreenWidth(mContext);
					// Keeps the aspect ratio at screen width: a 400x300 source on a
					// 1080-pixel-wide screen gives transHeight 300*1080/400 = 810, so both scales
					// equal 2.7; multiplying before dividing keeps integer precision.
					int transHeight = height*transWidth/width;
					float scaleWidth = ((float) transWidth) / width;
					float scaleHeight = ((float) transHeight) / height;
					
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
					// Picasso requires a transformation to recycle the source when it returns a
					// different bitmap, but createBitmap can hand back the source itself, which
					// must stay alive.
					if (result != source) {
						source.recycle();
					}
					return result;
				}
			}).into(imageView);
		}
		return convertView;
	}

}
