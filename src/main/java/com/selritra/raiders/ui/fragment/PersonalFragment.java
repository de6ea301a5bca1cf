/*
 * Shows the logged-in user's avatar and nickname, or a login prompt, along with the size of the
 * external cache directory and rows that open other screens or run actions. onCreateView fills in
 * the view state, and onHiddenChanged refreshes it each time the fragment is shown again. Login
 * state is read from UserBiz and read again after a logout or a login result. onActivityResult
 * also passes every result on to the share dialog.
 */
package com.selritra.raiders.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.App;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.AboutActivity;
import com.selritra.raiders.ui.activity.FeedBackActivity;
import com.selritra.raiders.ui.activity.LoginActivity;
import com.selritra.raiders.ui.activity.MyCacheActivity;
import com.selritra.raiders.ui.activity.MyCollectActivity;
import com.selritra.raiders.ui.activity.MyGiftActivity;
import com.selritra.raiders.ui.activity.MyHistoryActivity;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.ui.view.CircleImageView;
import com.selritra.raiders.ui.view.DialogManager;
import com.selritra.raiders.ui.view.ShareDialog;
import com.selritra.raiders.utility.FileUtil;
import com.squareup.picasso.Picasso;

import yingxiongtuan.hbook.us.R;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PersonalFragment";
    /**
     * Request code for the login screen opened from the avatar; onActivityResult matches it
     * together with LoginActivity.RESULT_CODE_USER.
     */
    private static final int REQUEST_CODE_LOGIN = 1;
    private CircleImageView mHeadImage;
    private TextView mNickName;
    private TextView mLoginOut;
    private TextView mCacheCount;

    private ShareDialog mShareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_personal, null);

        mHeadImage = (CircleImageView) root.findViewById(R.id.fp_iv_login);
        mHeadImage.setOnClickListener(this);
        mNickName = (TextView) root.findViewById(R.id.fp_tv_nickname);
        mLoginOut = (TextView) root.findViewById(R.id.fp_tv_loginout);
        mCacheCount = (TextView) root.findViewById(R.id.ft_tv_cachecount);

        mLoginOut.setOnClickListener(this);
        root.findViewById(R.id.fp_ll_mycollects).setOnClickListener(this);
        root.findViewById(R.id.fp_ll_mycache).setOnClickListener(this);
        root.findViewById(R.id.fp_ll_myhistory).setOnClickListener(this);
        root.findViewById(R.id.fp_ll_mygift).setOnClickListener(this);
        root.findViewById(R.id.fp_rl_clearcache).setOnClickListener(this);
        root.findViewById(R.id.fp_rl_share).setOnClickListener(this);
        root.findViewById(R.id.fp_rl_fivestar).setOnClickListener(this);
        root.findViewById(R.id.fp_rl_update).setOnClickListener(this);
        root.findViewById(R.id.fp_rl_advice).setOnClickListener(this);
        root.findViewById(R.id.fp_rl_aboutus).setOnClickListener(this);
        
        // The gift row is hidden first and shown only when the type_show string array has an entry
        // equal to "2".
        View myGift = root.findViewById(R.id.fp_ll_mygift);
        String[] arrBottom = getResources().getStringArray(
                R.array.type_show);
        myGift.setVisibility(View.GONE);
        for (String string : arrBottom) {
            if(string.equals("2")){
                myGift.setVisibility(View.VISIBLE);
            }
        }

        // One share dialog is built per view and reused; it also receives activity results.
        mShareDialog = DialogManager.getShareDialog(getActivity(), new App(getActivity()));

        // Both refreshes use the views found above, so they run last.
        updateCacheSize();
        initLoginStatus();
        return root;
    }

    private void updateCacheSize() {
        FileUtil fileUtil = FileUtil.getInstance(getActivity());
        // Sums the external cache directory through FileUtil and shows the total in FileUtil's
        // formatted form.
        long cacheSize = fileUtil.getDirectorySize(getActivity().getExternalCacheDir());
        mCacheCount.setText(fileUtil.getFormatSize(cacheSize));
    }

    private void initLoginStatus() {
        User user = UserBiz.getInstance(getActivity()).getLoginUser();
        // With no logged-in user, the default login image and prompt are shown, and logout is made
        // INVISIBLE so it still keeps its space in the layout.
        if (user == null) {
            mHeadImage.setImageResource(R.drawable.personal_login_image);
            mNickName.setText(getString(R.string.personal_click_login));
            mLoginOut.setVisibility(View.INVISIBLE);
        } else {
            String loadUrl = user.getImageUrl();
            // A null or empty image URL falls back to the default avatar instead of a Picasso
            // load.
            if (loadUrl != null && !loadUrl.equals("")) {
                Picasso.with(getActivity()).load(loadUrl).into(mHeadImage);
            } else {
                mHeadImage.setImageResource(R.drawable.default_user_image);
            }

            mNickName.setText(user.getNickName());

            mLoginOut.setVisibility(View.VISIBLE);
        }
    }

    private void loginOut() {
        UserBiz.getInstance(getActivity()).userLoginOut();
        // The header is rebuilt from UserBiz, which now returns no user, so the login prompt
        // shows.
        initLoginStatus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again after being hidden, so the cache size and login
        // header pick up changes made elsewhere; the host must be a TitleActivity.
        if (!hidden) {
            TitleActivity activity = (TitleActivity) getActivity();
            activity.requestNoTitle();
            updateCacheSize();
            initLoginStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login result with the user result code refreshes the header, and initLoginStatus
        // reads the user again from UserBiz.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == LoginActivity.RESULT_CODE_USER) {
            User user = (User) data.getSerializableExtra("user");
            initLoginStatus();
        }
        MyLog.d(TAG, "handleActivityResult");
        // Every result, whatever its request code, is passed on to the share dialog after the
        // login check.
        mShareDialog.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fp_iv_login:
            // The avatar opens login only when nobody is logged in; a tap while logged in does
            // nothing.
            if (UserBiz.getInstance(getActivity()).getLoginUser() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            }

            break;
        case R.id.fp_tv_loginout:
            loginOut();
            break;
        case R.id.fp_ll_mycollects:
            Intent intent = new Intent(getActivity(), MyCollectActivity.class);
            startActivity(intent);
            break;
        case R.id.fp_ll_mycache:
            Intent intent2 = new Intent(getActivity(), MyCacheActivity.class);
            startActivity(intent2);
            break;
        case R.id.fp_ll_myhistory:
            Intent intent3 = new Intent(getActivity(), MyHistoryActivity.class);
            startActivity(intent3);
            break;
        case R.id.fp_ll_mygift:
            // The gift screen needs a login; otherwise login opens through startActivity, so no
            // result comes back on this path to refresh the header.
            if(UserBiz.getInstance(getActivity()).getLoginUser() != null){
                Intent intent4 = new Intent(getActivity(), MyGiftActivity.class);
                startActivity(intent4);
            } else {
                Intent intent4 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent4);
            }
            break;
        case R.id.fp_rl_clearcache:
            // After clearing, the size is measured again so the label shows what is left.
            RaiderUtil.clearCache(getActivity());
            ((TitleActivity) getActivity()).showTopNotice("清除缓存成功");
            updateCacheSize();
            break;
        case R.id.fp_rl_share:
            mShareDialog.show();
            break;
        case R.id.fp_rl_fivestar:
            // The rating row and the update row both open the market page through the same
            // RaiderUtil call.
            RaiderUtil.openMarket(getActivity());
            break;
        case R.id.fp_rl_update:
            RaiderUtil.openMarket(getActivity());
            break;
        case R.id.fp_rl_advice:
            Intent intent4 = new Intent(getActivity(), FeedBackActivity.class);
            startActivity(intent4);
            break;
        case R.id.fp_rl_aboutus:
            Intent intent5 = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent5);
            break;

        default:
            break;
        }

    }

}
