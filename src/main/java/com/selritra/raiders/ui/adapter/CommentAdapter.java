/*
 * List adapter that shows comments from the Cyan comment service with the poster's name, avatar,
 * date, text and like count, and lets the user like each comment once. praiseList runs parallel to
 * commentList with one flag per comment, and getView uses it to show either the liked icon or a
 * clickable like button. A like is sent to Cyan under mTopicId; on success the count, the stored
 * comment and its flag are updated and the list is redrawn. Both constructors cast the context to
 * TitleActivity, so it must be one.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.entity.MetaData;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import yingxiongtuan.hbook.us.R;

public class CommentAdapter extends BaseAdapter {
    private static final String TAG = "CommentAdapter";
    private Context mContext;
    private List<Comment> commentList = new ArrayList<Comment>();
    /**
     * Topic that likes are sent under. It stays 0 unless set through the second constructor or
     * setTopicID.
     */
    private long mTopicId;
    private TitleActivity mActivity;
    public CommentAdapter(Context context) {
        this.mContext = context;
        mActivity = (TitleActivity)mContext;
    }

    public CommentAdapter(Context context, long topicId) {
        this.mContext = context;
        this.mTopicId = topicId;
        mActivity = (TitleActivity)mContext;
    }
    /**
     * Replaces the comments and resets every like flag to false, keeping praiseList the same
     * length as commentList.
     */
    public void setData(List<Comment> data) {
        this.commentList = data;
        praiseList.clear();
        for(int i=0;i<data.size();i++){
            praiseList.add(false); 
        }
        notifyDataSetChanged();
    }
    /**
     * Appends comments with a false flag for each, so flag indexes still match comment positions.
     */
    public void addData(List<Comment> data){
        this.commentList.addAll(data);
        ArrayList<Boolean> list = new ArrayList<Boolean>();
        for(int i=0;i<data.size();i++){
            list.add(false); 
        }
        praiseList.addAll(list);
        notifyDataSetChanged();
    }
    public void setTopicID(long topicId) {
        this.mTopicId = topicId;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One flag per comment, set true once that comment has been liked through this adapter.
     */
    ArrayList<Boolean> praiseList = new ArrayList<Boolean>();

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled, and the holder stored as the tag saves looking up the child
        // views on every bind.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
            holder.userImage = (ImageView) view.findViewById(R.id.ic_iv_user_image);
            holder.nickName = (TextView) view.findViewById(R.id.ic_tv_nickname);
            holder.date = (TextView) view.findViewById(R.id.ic_tv_date);
            holder.content = (TextView) view.findViewById(R.id.ic_tv_content);
            holder.praise_count = (TextView) view.findViewById(R.id.ic_tv_praise_count);
            holder.praise = view.findViewById(R.id.ic_ll_praise);
            holder.praiseImage = (ImageView) view.findViewById(R.id.ic_iv_praise_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Comment comment = (Comment) getItem(position);
        MetaData metaData = new MetaData();
        // The poster's name, avatar and text come from the comment's JSON metadata, which is
        // parsed again on every bind.
        metaData.parseJson(comment.metadata);
        holder.content.setText(metaData.getPostContent());
        holder.date.setText(RaiderUtil.formatTime(comment.create_time));
        MyLog.d(TAG, "title="+metaData.getPostContent()+", support="+comment.support_count);
        holder.praise_count.setText(""+comment.support_count);
        String imageUrl = metaData.getUserHeadImage();
        String nickname = metaData.getUserName();
        holder.nickName.setText(nickname);
        // A fixed default avatar image is loaded when the metadata gives no avatar URL.
        if(imageUrl==null||imageUrl.equals("")){
            imageUrl = "http://0d077ef9e74d8.cdn.sohucs.com/73ccabfe19e3cab98b673a16ba500d0e_default_1433315144348_png";
        }
        Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.image_loading).into(holder.userImage);

        final ImageView praise_image = holder.praiseImage;
        final TextView praise_count = holder.praise_count;
        MyLog.d(TAG, "setonclick:parise");
        // A liked row gets the liked icon and no listener. Clearing the listener also removes any
        // listener a recycled view still carries, so a comment cannot be liked twice from this
        // list.
        if (praiseList.get(position) == true) {
            holder.praiseImage.setImageResource(R.drawable.praise_after);
            holder.praise.setOnClickListener(null);
        } else {
            holder.praiseImage.setImageResource(R.drawable.contentitem_foot_prise);
            holder.praise.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MyLog.d(TAG, "click:parise");
                    Cyan.getInstance(mContext).commentPraise(mTopicId, comment.comment_id,
                            new Cyan.OnCommentPraiseListener() {

                                @Override
                                public void onCommentPraiseSuccess(CommentActionResp data) {
                                    int count = data.count;
                                    praise_count.setText("" + count);
                                    comment.support_count = count;
                                    praise_image.setImageResource(R.drawable.praise_after);
                                    // The comment is looked up again rather than trusting
                                    // position, which may have changed since the bind. If the
                                    // comment is no longer in the list, for example after setData,
                                    // no flag is set.
                                    int index = commentList.indexOf(comment);
                                    if (index != -1) {
                                        praiseList.set(index, true);
                                    }
                                    mActivity.showTopNotice("点赞成功");
                                    // Redraws all rows so each bound row picks up the flag and
                                    // count stored above.
                                    notifyDataSetChanged();
                                }
                            });
                }
            });

        }
        return view;
    }

    class ViewHolder {
        ImageView userImage;
        TextView nickName;
        TextView date;
        TextView content;
        TextView praise_count;
        View praise;
        ImageView praiseImage;
    }

    class PraiseTag {
        Comment comment;
        boolean isPraise;
        TextView praise_count;
    }

}
