/*
 * Fetches one page of replies to a comment through the Cyan singleton, using the inherited topic
 * and comment ids, and puts them into the inherited adapter and list view.
 */
package com.selritra.raiders.ui.activity;

import com.selritra.raiders.third.Cyan;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class ReplyCommentActivity extends CommentActivity {

	@Override
	protected void loadComment(final int page, final boolean isRefresh, boolean isShowNotice) {
		if (isShowNotice) {
			showNotice("加载中...", -1, false);
		}
		Cyan cyan = Cyan.getInstance(this);
		cyan.loadReplyComment(getTopicId(), getCommentId(), page, new Cyan.OnGetReplyCommentListener() {

			@Override
			public void onGetReplyCommentSuccess(List<Comment> comments) {
				// A refresh replaces the adapter's data and a later page is appended; the current
				// page is recorded only on success.
				if (isRefresh) {
					getAdater().setData(comments);
					setCurrentPage(page);
				} else {
					getAdater().addData(comments);
					setCurrentPage(page);
				}
				hideNotice();
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFail(String message) {
				// On failure the notice and pull-to-refresh indicator are still cleared, and the
				// data and current page stay unchanged.
				hideNotice();
				mPullToRefreshListView.onRefreshComplete();

			}
		});
	}
}
