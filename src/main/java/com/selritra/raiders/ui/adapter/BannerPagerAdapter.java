/*
 * Pager adapter for an endlessly cycling banner strip. It reports a huge page count and maps each
 * position onto the banner list with a modulo, so swiping keeps wrapping round. Each page loads
 * its banner image with Picasso. Tapping a page either opens the banner's external link or starts
 * a raider or gift detail screen, depending on the banner's mode and type id.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.entity.Banner;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.GiftDetailActivity;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class BannerPagerAdapter extends PagerAdapter {
	private static final String TAG = "BannerPagerAdapter";
	private Context mContext;
	private ArrayList<Banner> bannerList = new ArrayList<Banner>();

	public BannerPagerAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(ArrayList<Banner> banners) {
		// Replaces the list wholesale and redraws; an empty list makes getCount return zero.
		this.bannerList = banners;
		notifyDataSetChanged();
	}

	/**
	 * Wraps the position onto the list: with 3 banners, position 7 gives 7 % 3 = 1, the second
	 * banner. Returns null when there are no banners.
	 */
	public Object getItem(int position) {
		Object item = null;
		if (bannerList.size() != 0 && position % bannerList.size() < bannerList.size()) {
			item = bannerList.get(position % bannerList.size());
		}
		return item;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		if (bannerList.size() != 0) {
		    
		    // Uses the same wrapping as getItem. The page view itself is returned as the page key,
		    // which is what isViewFromObject compares against.
		    final Banner banner = bannerList.get(position % bannerList.size());
			view = LayoutInflater.from(mContext).inflate(R.layout.item_banner, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ib_iv_banner_image);
			Picasso.with(mContext).load(banner.getImage()).placeholder(R.drawable.image_loading).into(imageView);
            view.setOnClickListener(new android.view.View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    clickBanner(banner);
                }
            });
			container.addView(view);
		}

		// Null only when the list is empty, and getCount is then zero.
		return view;
	}
	/**
	 * Mode 1 opens the banner's external link. Mode 2 opens a detail screen chosen by type id: 7
	 * starts RaiderDetailActivity with a Raider holding only the banner id and with is_loadraider
	 * set, and 9 starts GiftDetailActivity with a Gift whose id is the banner id as text. Other
	 * modes and type ids do nothing.
	 */
	public void clickBanner(Banner banner){
	    String typeStr = ""+banner.getTypeid();
	    //外链
	    if(banner.getMode() == 1){
	        MyLog.d(TAG, "link="+banner.getLink());
	        RaiderUtil.openWebBrower(mContext, banner.getLink());
	    }else if(banner.getMode() == 2){
	        if(typeStr.equals("7")){
	            Intent intent = new Intent(mContext, RaiderDetailActivity.class);
	            Raider raider = new Raider();
	            raider.setId(banner.getId());
	            intent.putExtra("raider", raider);
	            intent.putExtra("position", 0);
	            intent.putExtra("is_loadraider", true);
	            mContext.startActivity(intent);
	        }else if(typeStr.equals("9")){
                Gift gift = new Gift();
                gift.setId(""+banner.getId());
                Intent intent = new Intent(mContext, GiftDetailActivity.class);
                intent.putExtra("gift", gift);
                mContext.startActivity(intent);
	        }
	    }
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		if (bannerList.size() == 0) {
			return 0;
		} else {
			// Any non-empty list reports Integer.MAX_VALUE pages, so the strip never reaches an
			// end.
			return Integer.MAX_VALUE;
		}
		/**
		 * 位置：0 ～ 2^31-1, 0 ～ count-1位置上对应item0 ～ item count-1; count ～
		 * 2^31-1位置上重复对应item0 ～ item count-1。
		 */
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
