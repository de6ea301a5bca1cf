/*
 * Shows a grid of share targets and, when one is tapped, passes the Shareable's description, image
 * and web page to the matching Sina, QQ or WeChat helper. The grid's icons and labels come from
 * two parallel string arrays in resources, and the tapped position decides the target, so the
 * order of the arrays must match the switch in onItemClick. The host must pass its activity
 * results to handleActivityResult for the success toast to appear.
 */
package com.selritra.raiders.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.selritra.raiders.entity.Shareable;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.third.QQ;
import com.selritra.raiders.third.Sina;
import com.selritra.raiders.third.WeChat;
import com.selritra.raiders.ui.adapter.ShareDialogAdapter;

import yingxiongtuan.hbook.us.R;

public class ShareDialog extends Dialog implements View.OnClickListener , AdapterView.OnItemClickListener{

	private static final String TAG = "ShareDialog";
	private ShareDialogAdapter mAdapter;
	private GridView mGridView;
	private Button mCancle;
	private Context mContext;
	private Shareable shareable;
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	protected ShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}
	
	public ShareDialog(Context context, Shareable shareable) {
		// Applies the ShareDialog style through the two-argument constructor; only this
		// constructor sets shareable, which onItemClick dereferences.
		this(context,R.style.ShareDialog);
		this.mContext = context;
		this.shareable = shareable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		mGridView = (GridView)findViewById(R.id.ds_gv_share);
		mGridView.setOnItemClickListener(this);
		String[] nameList = mContext.getResources().getStringArray(R.array.share_drawable_name);
		int[] idlist = new int[nameList.length];
		for(int i=0;i<nameList.length;i++){
			// Turns each drawable name into a resource id at run time; a name with no matching
			// drawable yields 0.
			idlist[i] = mContext.getResources().getIdentifier(nameList[i], "drawable", mContext.getPackageName());
		}
		String[] textList = mContext.getResources().getStringArray(R.array.share_drawable_text);
		mAdapter = new ShareDialogAdapter(mContext,idlist,textList);
		mGridView.setAdapter(mAdapter);
		
	}


	@Override
	public void onClick(View v) {

	}
	
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		MyLog.d(TAG,"handleActivityResult");
		switch(requestCode){
		// Only this request code is handled, and the toast is shown whatever resultCode is; other
		// codes are ignored.
		case 257:
			MyToast.showCenterToast(mContext, "分享到微信成功");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(position){
		case 0:
			Sina.getInstance(mContext).shareMutiMessage(shareable.getDesc(), shareable.getShareImage(), shareable.getWebPage());
			break;
		case 1:
			QQ.getInstance(mContext).share(shareable.getDesc(), shareable.getShareImage(), shareable.getWebPage());
			break;
		case 2:
			// Positions 2 and 3 call the same WeChat share and differ only in the final flag;
			// positions above 3 do nothing.
			WeChat.getInstance(mContext).share(shareable.getDesc(), shareable.getShareImage(), shareable.getWebPage(),false);
			break;
		case 3:
			WeChat.getInstance(mContext).share(shareable.getDesc(), shareable.getShareImage(), shareable.getWebPage(),true);
			break;
		}
	}
}
