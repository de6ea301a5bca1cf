/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the answer of loadTopic. */
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {
	public long topic_id;
	/** Number of top-level comments of the topic. */
	public int cmt_sum;
}
