/*
 * Builds the refreshable child as a GridView created from the same XML attributes as the layout.
 */
package com.selritra.raiders.ui.view.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新的GridView
 *
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// A fixed id lets the grid be found by android.R.id.list.
		gridView.setId(android.R.id.list);
		return gridView;
	}
}
