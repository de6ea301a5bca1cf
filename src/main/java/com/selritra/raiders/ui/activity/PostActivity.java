/*
 * Lets the user write a new post with a title, body text, one selected category and up to three
 * attached images, then publishes it through the Cyan service. Each picked image is uploaded
 * first. Only on upload success are its remote URL and a locally decoded thumbnail appended, at
 * the same index, to two parallel lists, which updateImageSelector turns into the three image
 * slots. Publishing is two chained callbacks: a topic id is looked up from the selected category,
 * then the post is sent as a comment on that topic with JSON metadata carrying author, title,
 * content and image URLs. On success a broadcast announces the new post and the screen closes.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.UriUtil;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.Category;
import com.selritra.raiders.entity.MetaData;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.adapter.PostSelectAdapter;
import com.selritra.raiders.ui.view.DialogManager;
import com.selritra.raiders.ui.view.LoadingDialog;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class PostActivity extends TitleActivity implements
        TitleActivity.OnTitleClickListener,
        PostSelectAdapter.OnSelectChangeListener {

    /**
     * Broadcast action sent by sendPostBroadCast after a post is published, so receivers elsewhere
     * can refresh.
     */
    public static final String ACTION_POST_SUCCESS = "com.selritra.raiders.ui.activity.PostActivity.PostSuccess";

    private static final String TAG = "PostActivity";

    public static final int RESULT_CODE_POST_OK = 0x02;

    /**
     * Intent extra holding the ArrayList of Category shown in the category grid; read in
     * getContentView.
     */
    public static final String KEY_CATEGORYS = "categories";

    private static final int REQUEST_GET_IMAGE_CODE = 1;

    private EditText mPostTitle;

    private EditText mPostContent;

    private ImageView mImageSelector[];

    private ImageView mImageDeletor[];

    private ArrayList<Category> mCategorieList;

    private TextView mSelectCategory;

    private GridView mGridView;

    private PostSelectAdapter mAdapter;

    private LoadingDialog mLoadingDialog;

    /**
     * Uploaded image URLs; index i always matches mBitmaplist index i because both lists are
     * appended together on upload success and trimmed together in deleteImage.
     */
    private ArrayList<String> mAttachImage = new ArrayList<>();

    /**
     * Decoded thumbnails shown in the slots; its size drives how many slots and delete buttons
     * updateImageSelector shows.
     */
    private ArrayList<Bitmap> mBitmaplist = new ArrayList<>();


    private String mImageUrl = null;

    @Override
    public View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_post, null);
        // The slot arrays are created here, before the lookups below fill them, and their length
        // of 3 caps the number of attachments.
        mImageSelector = new ImageView[3];
        mImageDeletor = new ImageView[3];
        mCategorieList = (ArrayList<Category>) getIntent().getSerializableExtra(KEY_CATEGORYS);

        mPostContent = (EditText) view.findViewById(R.id.ap_et_post_content);
        mPostTitle = (EditText) view.findViewById(R.id.ap_et_post_title);
        mImageSelector[0] = (ImageView) view.findViewById(R.id.ap_iv_select_image1);
        mImageSelector[1] = (ImageView) view.findViewById(R.id.ap_iv_select_image2);
        mImageSelector[2] = (ImageView) view.findViewById(R.id.ap_iv_select_image3);
        mImageSelector[0].setOnClickListener(this);
        mImageSelector[1].setOnClickListener(this);
        mImageSelector[2].setOnClickListener(this);

        mImageDeletor[0] = (ImageView) view.findViewById(R.id.ap_iv_delete1);
        mImageDeletor[1] = (ImageView) view.findViewById(R.id.ap_iv_delete2);
        mImageDeletor[2] = (ImageView) view.findViewById(R.id.ap_iv_delete3);
        mImageDeletor[0].setOnClickListener(this);
        mImageDeletor[1].setOnClickListener(this);
        mImageDeletor[2].setOnClickListener(this);

        // Each delete button carries its slot index as a tag, which onClick reads back to remove
        // the matching list entry.
        mImageDeletor[0].setTag(0);
        mImageDeletor[1].setTag(1);
        mImageDeletor[2].setTag(2);

        mSelectCategory = (TextView) view.findViewById(R.id.ap_tv_select_category);
        mGridView = (GridView) view.findViewById(R.id.ap_gv_category);
        mAdapter = new PostSelectAdapter(this);
        mGridView.setAdapter(mAdapter);
        // The data is set before setSelect(0) so that index 0 refers to the first passed category;
        // the listener is registered before that call so any change it fires reaches
        // onSelectChange.
        mAdapter.setData(mCategorieList);
        mAdapter.setSelectChangeListner(this);
        mAdapter.setSelect(0);
        mLoadingDialog = DialogManager.getLoadingDialog(this);
        // With no images yet this leaves only slot 0 visible, showing its placeholder.
        updateImageSelector();
        initTitle();
        return view;
    }


    @Override
    public void onSelectChange(String category) {
        mSelectCategory.setText(category);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ap_iv_select_image1:
            case R.id.ap_iv_select_image2:
            case R.id.ap_iv_select_image3:
                // All three slots already hold images, so the picker is not opened.
                if (mBitmaplist.size() >= mImageSelector.length) {
                    break;
                }
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_GET_IMAGE_CODE);
                break;

            case R.id.ap_iv_delete1:
            case R.id.ap_iv_delete2:
            case R.id.ap_iv_delete3:
                // The tag is the slot index set in getContentView; the Integer is unboxed here.
                int index = (int) v.getTag();
                deleteImage(index);
                break;
        }
    }

    /**
     * @param index tag
     */
    public void deleteImage(int index) {
        mBitmaplist.remove(index);
        mAttachImage.remove(index);
        updateImageSelector();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful image pick with this activity's request code starts an upload.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GET_IMAGE_CODE) {
                Uri uri = data.getData();
                addImageViewToPost(uri);
            }
        }
    }

    @SuppressLint("NewApi")
    private String getImageAbosolutePath(Uri uri) {
        String filePath = null;
        MyLog.d(TAG, "sdk=" + Build.VERSION.SDK_INT + ", kitkat=" + android.os.Build.VERSION_CODES.KITKAT);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            if ("primary".equalsIgnoreCase(type)) {
                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // 最后根据索引值获取图片路径
                return cursor.getString(column_index);
            }
        }
        return filePath;
    }


    /**
     * Reads the picked image through the content resolver; the stream is closed by
     * try-with-resources, and null is returned if opening or decoding fails.
     */
    private Bitmap getImageBitmap(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        // 将图片的Uri转换为Bitmap
        Bitmap bitmap = null;
        try (InputStream in = contentResolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 根据已添加的图片数量刷新图片选择框和删除按钮
     */
    private void updateImageSelector() {
        for (ImageView view : mImageSelector) {
            view.setVisibility(View.INVISIBLE);
        }
        for (ImageView view : mImageDeletor) {
            view.setVisibility(View.INVISIBLE);
        }
        mImageSelector[0].setImageResource(R.drawable.post_image);
        mImageSelector[1].setImageResource(R.drawable.post_add_image);
        mImageSelector[2].setImageResource(R.drawable.post_add_image);

        for (int i = 0; i < mBitmaplist.size(); i++) {
            mImageSelector[i].setImageBitmap(mBitmaplist.get(i));
            mImageDeletor[i].setVisibility(View.VISIBLE);
        }

        // The loop runs one past the image count to reveal the next empty slot; the i < 3 check
        // keeps index 3 out of range when all three are filled.
        for (int i = 0; i <= mBitmaplist.size(); i++) {
            if (i < 3) {
                mImageSelector[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 将图片上传到服务器，成功后生成缩略图并刷新图片选择框
     *
     * @param uri
     */
    private void addImageViewToPost(final Uri uri) {
        MyLog.d(TAG, "uri=" + uri.toString());
        mLoadingDialog.setMessage("正在上传").show();
        String filename = "";
        try {
            // A path failure is only logged; filename keeps its empty initial value and is still
            // passed to the upload.
            filename = UriUtil.getPath(this, uri);
        } catch (Exception e) {
            MyLog.d(TAG, "exception=" + e.getMessage());
        }
        MyLog.d(TAG, "filename=" + filename);
        Cyan.getInstance(this).uploadImage(filename, new Cyan.OnUploadImageListener() {
            @Override
            public void onUpdateImageSuccess(String imageUrl) {
                mLoadingDialog.hide();
                mImageUrl = imageUrl;
                // URL and bitmap are added together, after the upload succeeds, so a failed upload
                // leaves both lists unchanged.
                mAttachImage.add(imageUrl);
                mBitmaplist.add(getImageBitmap(uri));
                showTopNotice("添加图片成功");
                updateImageSelector();
            }

            @Override
            public void onFail(String e) {
                mLoadingDialog.hide();
                // Nothing is added on failure, so the slots stay as they were.
                showTopNotice("上传失败");
            }
        });

    }

    private void initTitle() {
        this.setTitleText(getString(R.string.title_post));
        requestShowTitle();
        TextView cancelTextView = new TextView(this);
        cancelTextView.setText(getString(R.string.title_cancle));
        cancelTextView.setTextColor(Color.WHITE);
        // The left "cancel" and right "post" title views map to LEFT_TEXTVIEW1 and
        // RIGHT_TEXTVIEW1, which onTitleClick dispatches on.
        setTitleView(LEFT_TEXTVIEW1, cancelTextView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        TextView postTextView = new TextView(this);
        postTextView.setText(getString(R.string.title_post_now));
        postTextView.setTextColor(Color.WHITE);
        setTitleView(RIGHT_TEXTVIEW1, postTextView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        setOnTitleClickListener(this);
    }

    /**
     * Checks run in order and stop at the first failure: empty title, empty content, title under 4
     * chars, content under 10 chars. Example: title "abc" passes the empty check but fails 3 < 4.
     */
    private void submitPost() {
        if (mPostTitle.getText().toString().equals("")) {
            showTopNotice("标题不能为空");
            return;
        }
        if (mPostContent.getText().toString().equals("")) {
            showTopNotice("内容不能为空");
            return;
        }
        if (mPostTitle.getText().toString().length() < 4) {
            showTopNotice("标题不得少于4个字");
            return;
        }
        if (mPostContent.getText().toString().length() < 10) {
            showTopNotice("内容不得少于10个字");
            return;
        }
        mLoadingDialog.setMessage("正在发表").show();

        // The topic key is the topic_id string, an underscore and the shown category name, so the
        // grid selection decides which topic receives the post.
        String select = getString(R.string.topic_id) + "_" + mSelectCategory.getText().toString();
        MyLog.d(TAG, "select=" + select);
        Cyan.getInstance(this).loadTopicID(select, new Cyan.OnGetTopicListener() {
            @Override
            public void onGetTopicSuccess(TopicLoadResp data) {

                // This runs only after the topic lookup succeeds, so data.topic_id is the topic
                // the post is attached to.
                User user = UserBiz.getInstance(PostActivity.this).getUser();
                MetaData metaData = new MetaData();
                metaData.setUserName(user.getNickName());
                metaData.setUserHeadImage(user.getImageUrl());
                metaData.setPostTitle(mPostTitle.getText().toString());
                metaData.setPostContent(mPostContent.getText().toString());
                // Copies the uploaded image URLs into the metadata in slot order.
                for (String url : mAttachImage) {
                    metaData.getmAttachImage().add(url);
                }
                MyLog.d(TAG, "metadata=" + metaData.toJsonString());
                Cyan.getInstance(PostActivity.this).submitComments(data.topic_id,
                        mPostContent.getText().toString(), metaData.toJsonString(), 0L, new Cyan.OnSubmitCommentListener() {
                            @Override
                            public void onSubmitCommentSuccess() {
                                // The dialog is dismissed, the broadcast sent and the activity
                                // finished only after the server accepts the post.
                                mLoadingDialog.dismiss();
                                sendPostBroadCast();
                                finish();
                            }

                            @Override
                            public void onFail(String e) {
                                MyLog.d(TAG, "onFail:" + e);
                                // On either failure the dialog is only hidden and the activity
                                // stays open with the entered text, so the user can press post
                                // again.
                                mLoadingDialog.hide();
                            }
                        });
            }

            @Override
            public void onFail(String e) {
                MyLog.d(TAG, "onfail:" + e);
                mLoadingDialog.hide();
            }
        });
    }

    private void sendPostBroadCast() {
        Intent intent = new Intent(ACTION_POST_SUCCESS);
        sendBroadcast(intent);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case RIGHT_TEXTVIEW1:
                submitPost();
                break;
            case LEFT_TEXTVIEW1:
                // Cancel closes the screen with the bottom-out finish animation.
                setFinishMode(FINISH_MODE_BOTTOM_OUT);
                onActivityFinish();
                break;
        }
    }
}
