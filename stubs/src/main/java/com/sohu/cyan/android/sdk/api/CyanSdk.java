/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the comment service kept in memory
 * (shared by every CyanSdk of the process), answering on the main thread as the real SDK does. */
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.AttachementResp;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.CommentReplyResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CyanSdk {
	private static final String TAG = "CyanSdk";

	public static final int ERROR_NO_TOPIC = 10001;
	public static final int ERROR_NO_COMMENT = 10002;
	public static final int ERROR_NO_FILE = 10003;

	public enum CommentActionType {
		DING
	}

	private static CyanSdk sInstance;

	private static final Object sLock = new Object();
	/** source id -> topic id */
	private static final HashMap<String, Long> sTopicIds = new HashMap<String, Long>();
	/** topic id -> its top-level comments, oldest first */
	private static final HashMap<Long, List<Comment>> sTopicComments = new HashMap<Long, List<Comment>>();
	/** comment id -> comment, every level */
	private static final HashMap<Long, Comment> sComments = new HashMap<Long, Comment>();
	/** comment id -> topic id */
	private static final HashMap<Long, Long> sCommentTopics = new HashMap<Long, Long>();
	private static long sNextTopicId = 1;
	private static long sNextCommentId = 1;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private CyanSdk() {
	}

	public static synchronized CyanSdk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CyanSdk();
		}
		return sInstance;
	}

	/**
	 * Loads (creating it the first time) the topic of an article; one topic per source id.
	 */
	public void loadTopic(String sourceId, String url, String title, String summary, int newCommentSize,
			int hotCommentSize, String netType, String longitude, double latitude, long thirdUserId,
			CyanRequestListener<TopicLoadResp> listener) {
		Log.d(TAG, "loadTopic: sourceId=" + sourceId + ", title=" + title);
		TopicLoadResp resp = new TopicLoadResp();
		synchronized (sLock) {
			Long topicId = sTopicIds.get(sourceId);
			if (topicId == null) {
				topicId = sNextTopicId++;
				sTopicIds.put(sourceId, topicId);
				sTopicComments.put(topicId, new ArrayList<Comment>());
			}
			resp.topic_id = topicId;
			resp.cmt_sum = sTopicComments.get(topicId).size();
		}
		succeed(listener, resp);
	}

	/**
	 * Stores a comment on a topic, or a reply to comment replyId when it is not 0.
	 */
	public void anonymousSubmitComment(long topicId, String content, long replyId, String attachments, int type,
			float thumbRatio, String metadata, String accessToken, CyanRequestListener<SubmitResp> listener)
			throws CyanException {
		Log.d(TAG, "anonymousSubmitComment: topicId=" + topicId + ", replyId=" + replyId + ", content=" + content);
		synchronized (sLock) {
			List<Comment> topicComments = sTopicComments.get(topicId);
			if (topicComments == null) {
				fail(listener, ERROR_NO_TOPIC, "topic not found: " + topicId);
				return;
			}
			Comment parent = null;
			if (replyId != 0) {
				parent = sComments.get(replyId);
				if (parent == null || sCommentTopics.get(replyId) != topicId) {
					fail(listener, ERROR_NO_COMMENT, "comment not found: " + replyId);
					return;
				}
			}
			Comment comment = new Comment();
			comment.comment_id = sNextCommentId++;
			comment.content = content;
			comment.metadata = metadata;
			comment.create_time = System.currentTimeMillis();
			sComments.put(comment.comment_id, comment);
			sCommentTopics.put(comment.comment_id, topicId);
			if (parent == null) {
				topicComments.add(comment);
			} else {
				parent.comments.add(0, comment);
				parent.reply_count++;
			}
		}
		succeed(listener, new SubmitResp());
	}

	/**
	 * A page (pageNo from 1) of the topic's top-level comments, newest first, each with its replies.
	 */
	public void getTopicComments(long topicId, int pageSize, int pageNo, String style, String orderBy, int type,
			int index, CyanRequestListener<TopicCommentsResp> listener) {
		Log.d(TAG, "getTopicComments: topicId=" + topicId + ", pageSize=" + pageSize + ", pageNo=" + pageNo);
		TopicCommentsResp resp = new TopicCommentsResp();
		synchronized (sLock) {
			List<Comment> topicComments = sTopicComments.get(topicId);
			if (topicComments == null) {
				fail(listener, ERROR_NO_TOPIC, "topic not found: " + topicId);
				return;
			}
			List<Comment> newestFirst = new ArrayList<Comment>();
			for (int i = topicComments.size() - 1; i >= 0; i--) {
				newestFirst.add(topicComments.get(i));
			}
			resp.comments = page(newestFirst, pageSize, pageNo);
		}
		succeed(listener, resp);
	}

	/**
	 * A page (pageNo from 1) of the replies to a comment, newest first.
	 */
	public void commentReplies(long topicId, long commentId, int pageSize, int pageNo, String orderBy,
			CyanRequestListener<CommentReplyResp> listener) {
		Log.d(TAG, "commentReplies: topicId=" + topicId + ", commentId=" + commentId + ", pageSize=" + pageSize
				+ ", pageNo=" + pageNo);
		CommentReplyResp resp = new CommentReplyResp();
		synchronized (sLock) {
			Comment comment = sComments.get(commentId);
			if (comment == null || sCommentTopics.get(commentId) != topicId) {
				fail(listener, ERROR_NO_COMMENT, "comment not found: " + commentId);
				return;
			}
			resp.comments = page(comment.comments, pageSize, pageNo);
		}
		succeed(listener, resp);
	}

	public void commentAction(long topicId, long commentId, CommentActionType type,
			CyanRequestListener<CommentActionResp> listener) {
		Log.d(TAG, "commentAction: topicId=" + topicId + ", commentId=" + commentId + ", type=" + type);
		CommentActionResp resp = new CommentActionResp();
		synchronized (sLock) {
			Comment comment = sComments.get(commentId);
			if (comment == null || sCommentTopics.get(commentId) != topicId) {
				fail(listener, ERROR_NO_COMMENT, "comment not found: " + commentId);
				return;
			}
			comment.support_count++;
			resp.count = comment.support_count;
		}
		succeed(listener, resp);
	}

	/**
	 * Answers the uri the attachment is reachable at: the file's own.
	 */
	public void attachUpload(File file, CyanRequestListener<AttachementResp> listener) throws CyanException {
		Log.d(TAG, "attachUpload: " + file);
		if (!file.isFile()) {
			fail(listener, ERROR_NO_FILE, "file not found: " + file);
			return;
		}
		AttachementResp resp = new AttachementResp();
		resp.url = Uri.fromFile(file).toString();
		succeed(listener, resp);
	}

	public void getAnonymousUserInfo(CyanRequestListener<UserInfoResp> listener) throws CyanException {
		Log.d(TAG, "getAnonymousUserInfo");
		UserInfoResp resp = new UserInfoResp();
		// The nickname and an empty image url are fixed here, where the real SDK gets the
		// anonymous user's info from the Changyan service.
		resp.nickname = "匿名用户";
		resp.img_url = "";
		succeed(listener, resp);
	}

	/** Copies of the comments of one page, as they would come off the wire. */
	private static List<Comment> page(List<Comment> comments, int pageSize, int pageNo) {
		List<Comment> result = new ArrayList<Comment>();
		int from = Math.max(0, (pageNo - 1) * pageSize);
		int to = Math.min(comments.size(), from + pageSize);
		for (int i = from; i < to; i++) {
			result.add(copy(comments.get(i)));
		}
		return result;
	}

	private static Comment copy(Comment comment) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(comment);
			out.close();
			return (Comment) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private <T> void succeed(final CyanRequestListener<T> listener, final T resp) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestSucceeded(resp);
			}
		});
	}

	private void fail(final CyanRequestListener<?> listener, int code, String message) {
		Log.d(TAG, "fail: " + code + " " + message);
		final CyanException e = new CyanException(code, message);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestFailed(e);
			}
		});
	}
}
