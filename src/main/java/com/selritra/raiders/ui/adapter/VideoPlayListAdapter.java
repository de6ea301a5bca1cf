/*
 * Displays video titles as single-line TextView rows built in code and highlights the ones marked
 * as playing. play(id) sets the playing flag on each video whose id matches, clears it on the
 * rest, then redraws.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritra.raiders.entity.Video;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

public class VideoPlayListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Video> mVideoList = new ArrayList<Video>();
	
	public VideoPlayListAdapter(Context context){
		this.mContext = context;
	}
	
	public void setData(ArrayList<Video> videos){
		this.mVideoList = videos;
		notifyDataSetChanged();
	}
	
	public void play(int id){
		for(Video video : mVideoList){
			// Any earlier playing flag is cleared here, so only videos with the given id stay
			// highlighted; an id with no match clears them all.
			if(video.getId() == id){
				video.setPlaying(true);
			}else{
				video.setPlaying(false);
			}
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Rows are plain TextViews created without a layout, so the cast below holds for
			// recycled views too.
			convertView = new TextView(mContext);
		}
		Video video = (Video) getItem(position);
		TextView title = (TextView) convertView;
		convertView.setPadding(Util.getPx(mContext, 10),
				Util.getPx(mContext, 20),
				Util.getPx(mContext, 10),
				Util.getPx(mContext, 20));
		title.setSingleLine(true);
		if(video.isPlaying()){
			// 0xFFFF8A00 is a fully opaque ARGB orange marking the playing title; every other
			// title is white.
			title.setTextColor(0xFFFF8A00);
		}else{
			title.setTextColor(Color.WHITE);
		}
		title.setText(video.getTitle());
		return convertView;
	}

}
