/*
 * Supplies a plain ListView, built with the layout's attributes, as the view the pull-to-refresh
 * base wraps.
 */
package com.selritra.raiders.ui.view.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView
 *
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// Gives the list the platform's standard list id.
		listView.setId(android.R.id.list);
		return listView;
	}
}
