/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the answer of commentAction. */
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {
	/** The comment's count for the action after it (for DING: its support_count). */
	public int count;
}
