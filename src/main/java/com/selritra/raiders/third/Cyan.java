/*
 * Wraps the Sohu Cyan comment SDK in one shared instance so screens can load a topic, page through
 * its comments and replies, post anonymous comments, upload an attachment and like a comment. Each
 * method starts an asynchronous CyanSdk request. It turns the SDK's success response into a
 * narrower listener callback, and its CyanException into onFail with the SDK's error message. A
 * topic id from the TopicLoadResp that loadTopicID delivers is what loadComments,
 * loadReplyComment, submitComments and commentPraise take. The shared instance keeps the SDK built
 * from the Context given on the first getInstance call.
 */
package com.selritra.raiders.third;

import android.content.Context;

import com.selritra.raiders.log.MyLog;
import com.sohu.cyan.android.sdk.api.CyanSdk;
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

import java.io.File;
import java.util.List;

public class Cyan {
	private static final String TAG = "SohuCySDK"; 
	/**
	 * Created on the first getInstance call and returned unchanged afterwards.
	 */
	private static Cyan _Instance;
	private Context mContext;
	
	private Cyan(Context context) {
		mCyanSdk = CyanSdk.getInstance(context);
		mContext = context;
	}
	
	/**
	 * The context passed on later calls is ignored, because the SDK was already built from the
	 * first one.
	 */
	public static Cyan getInstance(Context context) {
		if(_Instance == null) {
			_Instance = new Cyan(context);
		}
		return _Instance;
	}
	
	public interface OnGetTopicListener {
		void onGetTopicSuccess(TopicLoadResp resp);
		void onFail(String message);
	}
	
	public interface OnGetCommentListener {
		void onGetCommentsSuccess(List<Comment> comments);
		void onFail(String message);
	}
	
	public interface OnSubmitCommentListener {
		void onSubmitCommentSuccess();
		void onFail(String message);
	}
	
	public interface OnGetReplyCommentListener {
		void onGetReplyCommentSuccess(List<Comment> comments);
		void onFail(String message);
	}
	
	public interface OnUploadImageListener {
		void onUpdateImageSuccess(String url);
		void onFail(String message);
	}
	
	/**
	 * Unlike the other listeners this one has no failure callback, so a failed like never reaches
	 * the caller.
	 */
	public interface OnCommentPraiseListener {
		void onCommentPraiseSuccess(CommentActionResp resp);
	}
	
	private CyanSdk mCyanSdk;
	
	/**
	 * Sends a DING action for one comment of a topic and hands the SDK's raw response to the
	 * listener.
	 */
	public void commentPraise(long topicId, long commentId, final OnCommentPraiseListener listener) {
		mCyanSdk.commentAction(topicId,
				commentId,
				CyanSdk.CommentActionType.DING,
				new CyanRequestListener<CommentActionResp>() {

					// On failure the error is only logged.
					@Override
					public void onRequestFailed(CyanException arg0) {
						//点赞失败
						MyLog.d("comment", "fail:" + arg0.error_msg);
					}

					@Override
					public void onRequestSucceeded(CommentActionResp arg0) {
						//点赞成功
						listener.onCommentPraiseSuccess(arg0);
					}
		});
	}
	
	public void loadReplyComment(long topicId, long commentId, int page, final OnGetReplyCommentListener listener) {
		// Replies come 10 per page, newest first ("time_desc"), and the page number is passed
		// through unchanged.
		mCyanSdk.commentReplies(topicId, commentId, 10,  page, "time_desc", new CyanRequestListener<CommentReplyResp>() {
			@Override
			public void onRequestSucceeded(CommentReplyResp commentReplyResp) {
				listener.onGetReplyCommentSuccess(commentReplyResp.comments);
			}
			@Override
			public void onRequestFailed(CyanException cyanException) {
				listener.onFail(cyanException.error_msg);
			}
		});
	}
	
	public void uploadImage(String path, final OnUploadImageListener listener) {
		// attachUpload can throw before any request is sent, so failures reach onFail by two
		// routes: this catch, and the asynchronous callback.
		try {
			mCyanSdk.attachUpload(new File(path), new CyanRequestListener<AttachementResp>() {
				@Override
				public void onRequestFailed(CyanException cyanException) {
					listener.onFail(cyanException.error_msg);
				}

				@Override
				public void onRequestSucceeded(AttachementResp attachementResp) {
					// Only the URL of the uploaded file is handed on.
					listener.onUpdateImageSuccess(attachementResp.url);
				}
			});
		} catch (CyanException e) {
			e.printStackTrace();
			listener.onFail(e.error_msg);
		}
	}
	
	/**
	 * Nothing is returned or forwarded, and both the result and any error are only written to the
	 * log.
	 */
	public void getAnonymousUserInfo() {
		try {
			mCyanSdk.getAnonymousUserInfo(new CyanRequestListener<UserInfoResp>() { // 获取匿名用户信息

				@Override
				public void onRequestFailed(CyanException arg0) {
					MyLog.d(TAG,"arg0=" + arg0.error_msg + " code=" + arg0.error_code);
				}

				@Override
				public void onRequestSucceeded(UserInfoResp arg0) {
					MyLog.d(TAG,"arg0=" + arg0.nickname + ", imgurl=" + arg0.img_url);
				}
			});
		} catch (CyanException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Posts the comment anonymously and forwards metedata as the third-party auxiliary data; the
	 * SubmitResp content is dropped and only success is reported.
	 */
	public void submitComments(long topicid, final String content, final String metedata, long replyId, final OnSubmitCommentListener listener) {
		try {
			MyLog.d(TAG, "submitComments:" + topicid + ", replyId=" + replyId);
			mCyanSdk.anonymousSubmitComment(
					topicid, // 要发表评论的topicId
					content, // 要评论的内容
					replyId, // 根评论为0，若存在则为回复评论ID
					null, // 指定评论的相关附件，以json格式发送。
					//1.纯文字type=42
					//2.纯图片type=43
					//3.音频type=44
					//4.文字和图片混合type=42
					//5.文字和音频混合type=42
					//6.文图混合type=42
					//7.文字 + 定位type=40
					//8.文图+定位type=40
					//9.纯定位type=40
					42, // 类型:上传附件时，此参数必填
					0.0f, // 缩略图尺寸比例（0.0~1.0），为0表示不压缩
					metedata, // 第三方系统传入的一些辅助信息
					"YOUR_CYAN_ACCESS_TOKEN",
					new CyanRequestListener<SubmitResp>() {

						@Override
						public void onRequestFailed(CyanException arg0) {
							listener.onFail(arg0.error_msg);
						}

						@Override
						public void onRequestSucceeded(SubmitResp arg0) {
							listener.onSubmitCommentSuccess();
						}
					});
		} catch (CyanException e1) {
			e1.printStackTrace();
			listener.onFail(e1.error_msg);
		}
	}
	
	/**
	 * sourceID is sent both as the article source id and as its title, and the SDK is asked for 10
	 * latest comments and 1 hot comment.
	 */
	public void loadTopicID(String sourceID, final OnGetTopicListener listener) {
		MyLog.d(TAG, "loadTopicID:" + sourceID);
		mCyanSdk.loadTopic(
				sourceID, // 文章sourceId
				"", // 源url,可为空(暂时无用)
				sourceID, // 文章标题,动态发表时使用
				null, // 文章摘要,动态发表时使用
				10, // 最新评论条数
				1, // 热门评论条数
				null, // 网络类型，如:Wifi,3G,4G
				"", // 经度
				0, // 纬度
				0, // 第三方用户id,同步动态使用,为方便动态点击返回,最好带上
				new CyanRequestListener<TopicLoadResp>() {

					@Override
					public void onRequestSucceeded(TopicLoadResp data) {
						// 加载topic完成
						listener.onGetTopicSuccess(data);
					}

					@Override
					public void onRequestFailed(CyanException arg0) {
						listener.onFail(arg0.error_msg);
					}
				});
	}
	
	/**
	 * Pages hold 10 comments in indented floor style, newest first; CommentActivity counts pages
	 * from 1.
	 */
	public void loadComments(long topic_id, int page, final OnGetCommentListener listener) {
		MyLog.d(TAG, "loadComments:" + page);
		mCyanSdk.getTopicComments(topic_id, // 要翻页的topicID
				10, // 每页要加载的评论数量
				page, // 加载第几页
				"indent", // 评论楼层风格
				"time_desc", // 排序方式
				1, // 加载评论的类型,默认1
				0, // 评论位置索引，默认0
				new CyanRequestListener<TopicCommentsResp>() {

					@Override
					public void onRequestFailed(CyanException arg0) {
						MyLog.d(TAG, "onFail:" + arg0.error_msg);
						listener.onFail(arg0.error_msg);
					}

					@Override
					public void onRequestSucceeded(TopicCommentsResp comments_resp) {
						MyLog.d(TAG, "onRequestSucceeded");
						listener.onGetCommentsSuccess(comments_resp.comments);
					}
				});
	}
}
