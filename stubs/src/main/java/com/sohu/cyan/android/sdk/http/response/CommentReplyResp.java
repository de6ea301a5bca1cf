/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the answer of commentReplies. */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class CommentReplyResp {
	public List<Comment> comments;
}
