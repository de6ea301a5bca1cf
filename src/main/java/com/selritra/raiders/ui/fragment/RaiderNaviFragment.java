/*
 * Sets up a navigation fragment whose title bar offers a search shortcut. It sets its type to "7"
 * before the superclass builds the view. Each time it becomes visible it writes the first type
 * name and a search icon into the host TitleActivity's title bar and registers itself as the title
 * click listener. A click on that icon opens SearchActivity.
 */
package com.selritra.raiders.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.SearchActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

public class RaiderNaviFragment extends NavigationFragment implements
		TitleActivity.OnTitleClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Set before delegating to the superclass, which builds and returns the view.
		setType("7");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			MyLog.d("title", "set raider title");
			// The cast requires the host activity to be a TitleActivity; any other host throws
			// ClassCastException here.
			TitleActivity activity = (TitleActivity) getActivity();
			activity.requestShowTitle();
			activity.setTitleText(getResources()
					.getStringArray(R.array.type_name)[0]);
			ImageView imageview = new ImageView(getActivity());
			imageview.setImageResource(R.drawable.title_search);
			// The icon is sized 20 by 20, each converted by Util.getPx so it scales with the
			// screen.
			activity.setTitleView(TitleActivity.LEFT_IMAGEVIEW1, imageview,
					Util.getPx(getActivity(), 20),
					Util.getPx(getActivity(), 20));
			// Registering on every show routes title clicks to this fragment while it is visible.
			activity.setOnTitleClickListener(this);
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		MyLog.d("raiderding", "RaiderNaviFragment:onAcvitityResult");
	}
	@Override
	public void onTitleClick(int id) {
		switch (id) {
		// Only the search icon slot set above is handled; other ids are ignored.
		case TitleActivity.LEFT_IMAGEVIEW1:
			Intent intent = new Intent(getActivity(),SearchActivity.class);
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}
	}

}
