/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): a comment as the service answers it. */
package com.sohu.cyan.android.sdk.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public long comment_id;
	public String content;
	/** The submitter's own data (the app keeps its user and post in it as json). */
	public String metadata;
	/** Milliseconds since the epoch. */
	public long create_time;
	public int support_count;
	public int reply_count;
	/** Replies to this comment, newest first. */
	public List<Comment> comments = new ArrayList<Comment>();
}
