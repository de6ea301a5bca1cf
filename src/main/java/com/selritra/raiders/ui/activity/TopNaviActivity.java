/*
 * Base activity for a screen of swipeable fragment pages under a row of tab labels, with a delete
 * mode driven from the title bar. Subclasses supply the pages through getFragments and the tab
 * labels through getNaviText, and getContentView wires the tabs, the ViewPager and its adapter
 * together before selecting page mCurrentItem. The right title icon toggles delete mode on the
 * current page's ItemEditable, which shows or hides a bottom bar with select-all and delete
 * buttons. mIsDelete and isSelectAll are the shared mode flags, and switching pages leaves delete
 * mode first.
 */
package com.selritra.raiders.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.adapter.BasePagerAdapter;
import com.selritra.raiders.ui.fragment.BaseFragment;
import com.selritra.raiders.ui.fragment.ItemEditable;
import com.selritra.raiders.ui.view.TopNavigation;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public abstract class TopNaviActivity extends TitleActivity implements TopNavigation.OnTopNaviClickListener, ViewPager.OnPageChangeListener, View.OnClickListener, Animation.AnimationListener, TitleActivity.OnTitleClickListener {
    private static final String TAG = "TopNaviActivity";
    private TopNavigation mTopNavigation;
    private ViewPager mViewPager;
    private BasePagerAdapter mBasePagerAdapter;
    /**
     * Index of the selected page. To choose the first page, set it through setCurrent before
     * getContentView runs; after that, onPageSelected keeps it in step.
     */
    private int mCurrentItem = 0;
    private LinearLayout mBottomBar;
    private Animation mBottomIn;
    private Animation mBottomOut;
    private TextView mSelectAll;
    private TextView mDelete;
    private boolean isSelectAll = false;
    private boolean mIsDelete = false;
    /**
     * Pages handed to the pager adapter, filled once in initFragment from the subclass.
     */
    ArrayList<BaseFragment> mFragmentList;
    @Override
    public View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_topnavigation, null);
        mTopNavigation = (TopNavigation) view.findViewById(R.id.atn_tn_topnavi);
        mTopNavigation.setOnTopNaviClickListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.atn_vp_content);
        mViewPager.setOnPageChangeListener(this);
        mBasePagerAdapter = new BasePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mBasePagerAdapter);
        mViewPager.setOffscreenPageLimit(0);
        mBottomBar = (LinearLayout)view.findViewById(R.id.atn_ll_bottombar);
        mSelectAll = (TextView)view.findViewById(R.id.atn_tv_selectall);
        mDelete = (TextView)view.findViewById(R.id.atn_tv_delete);
        mSelectAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mBottomIn = AnimationUtils.loadAnimation(this, R.anim.view_slide_in_bottom_self);
        mBottomOut = AnimationUtils.loadAnimation(this, R.anim.view_slide_out_bottom_self);
        // Only the slide-out animation reports back to this activity, so onAnimationEnd can hide
        // the bar once it has finished sliding.
        mBottomOut.setAnimationListener(this);
        // Tabs and pages are built before setCurrentItem below, which selects a tab by index and a
        // page of the adapter.
        initTopNavigation();
        initFragment();
        initTitle();
        setCurrentItem(mCurrentItem);
        return view;
    }

    /**
     * Chooses the first page only if called before getContentView; after that it only changes
     * which fragment getSelectFragment returns.
     */
    protected void setCurrent(int id){
        mCurrentItem = id;
    }
    protected ViewPager getviewPager(){
        return mViewPager;
    }
    
    @Override
    public void onTitleClick(int clickid) {
        switch (clickid) {
            case LEFT_IMAGEVIEW1:
                setFinishMode(FINISH_MODE_BOTTOM_OUT);
                onActivityFinish();
                break;
            case RIGHT_IMAGEVIEW1:

                // Toggles delete mode, sliding the bottom bar in or out.
                updateStatus(true);
            default:
                break;
        }
    }

    /**
     * When mIsDelete is true it ends deletion, swaps the title icon back and hides the bar,
     * sliding it out if isAnimaton is set and hiding it at once otherwise. When mIsDelete is false
     * it starts deletion and shows the bar. In both cases the selected fragment is then told to
     * enable or disable its items to match.
     */
    private void updateStatus(boolean isAnimaton) {
        if(mIsDelete){
            getItemEditable().finishDelete();
            mIsDelete = false;
            setTitleDelete(mIsDelete);
            hideBottomBar(isAnimaton);
            MyLog.d(TAG, "TopNaviActivityrequestEnableItem");
            getSelectFragment().requestEnableItem(false);
        }else{
            getItemEditable().beginDelete();
            mIsDelete = true;
            setTitleDelete(mIsDelete);
            showBottomBar();
            MyLog.d(TAG, "TopNaviActivityrequestEnableItem");
            getSelectFragment().requestEnableItem(true);
        }
    }
     /**
      * Deletes the selected items, then forces mIsDelete true so that updateStatus takes its exit
      * branch and the screen leaves delete mode after every delete.
      */
     protected void deleteItem(){
         getItemEditable().deleteSelectItem();
         mIsDelete = true;
         updateStatus(true);
     }
     protected void selectAll(boolean selectAll){
         if(selectAll){
             getItemEditable().selectAll();
         }else{
             getItemEditable().disSelectAll();
         }
     }
     
     /**
      * The right title icon shows the finish image while deleting and the delete image otherwise,
      * both at the same 20 by 20 size passed through Util.getPx.
      */
     public void setTitleDelete(boolean isDelete){
         ImageView titleImage =  new ImageView(this);
         if(isDelete){
             titleImage.setImageResource(R.drawable.title_finish_delete);
             setTitleView(RIGHT_IMAGEVIEW1, titleImage,Util.getPx(this, 20), Util.getPx(this, 20));
         }else{
             titleImage.setImageResource(R.drawable.title_delete);
             setTitleView(RIGHT_IMAGEVIEW1, titleImage,Util.getPx(this, 20), Util.getPx(this, 20));
         }
         
     }
     /**
      * Sets a fixed title string, a back arrow on the left and the delete icon on the right, and
      * registers this activity for title clicks.
      */
     public void initTitle(){
         setTitleText(getString(R.string.personal_myhistory));
         requestShowTitle();
         ImageView titleImage =  new ImageView(this);
         titleImage.setImageResource(R.drawable.title_left_arrow);
         titleImage.setContentDescription(getString(R.string.title_back));
         setTitleView(LEFT_IMAGEVIEW1, titleImage,Util.getPx(this, 11), Util.getPx(this, 18));
         titleImage =  new ImageView(this);
         titleImage.setImageResource(R.drawable.title_delete);
         setTitleView(RIGHT_IMAGEVIEW1, titleImage,Util.getPx(this, 20), Util.getPx(this, 20));
         setOnTitleClickListener(this);
     }
     
    
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.atn_tv_selectall:
                // The label flips on each tap, and isSelectAll then picks selectAll or
                // disSelectAll. For example, the first tap after showBottomBar sets isSelectAll
                // true and selects every item.
                if(isSelectAll){
                    isSelectAll = false;
                    mSelectAll.setText("全选");
                }else{
                    isSelectAll = true;
                    mSelectAll.setText("反选");
                }
                
                selectAll(isSelectAll);
                break;
            case R.id.atn_tv_delete:
                deleteItem();
                break;

            default:
                break;
        }
    }

    /**
     * Moves the pager and highlights the matching tab. mCurrentItem is not changed here;
     * onPageSelected updates it when the pager reports the change.
     */
    private void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mTopNavigation.setSelectTextView(item);
    }

    
    /**
     * Delete-mode actions go to the adapter of the fragment at mCurrentItem.
     */
    protected ItemEditable getItemEditable() {
        return getSelectFragment().getItemEditableAdapter();
    }
    private BaseFragment getSelectFragment(){
        return mBasePagerAdapter.getItem(mCurrentItem);
    }
    public void showBottomBar(){
    	// Each time the bar appears, the select-all toggle starts again from unselected, so its
    	// first tap selects all.
    	isSelectAll = false;
    	mSelectAll.setText("全选");
    	mBottomBar.setVisibility(View.VISIBLE);
    	mBottomBar.startAnimation(mBottomIn);
    }
    public void hideBottomBar(boolean animation){
    	// With animation, the bar stays visible until onAnimationEnd sets it GONE. Without
    	// animation, the bar becomes INVISIBLE and keeps its layout space.
    	if(animation)
    		mBottomBar.startAnimation(mBottomOut);
    	else
    		mBottomBar.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onAnimationEnd(Animation animation) {
    	if(animation.equals(mBottomOut)){
    		mBottomBar.setVisibility(View.GONE);
    	}
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // leave delete mode when switching pages
         mIsDelete = true;
        // mIsDelete is forced true just above, so updateStatus runs its exit branch without
        // animation. It acts on the page being left, because mCurrentItem still holds the old
        // index until the next line.
        updateStatus(false);
        mCurrentItem = position;
        mTopNavigation.setSelectTextView(position);
        // The newly shown fragment is told it is now visible.
        getSelectFragment().onHiddenChanged(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onTopNaviClick(int clickid) {
        setCurrentItem(clickid);
    }

    private void initFragment() {
        mFragmentList = getFragments();
        mBasePagerAdapter.setData(mFragmentList);
    }
    
    private void initTopNavigation(){
        ArrayList<TextView> textViewList = getNaviText();
        if(textViewList==null){
            return;
        }
        // A split line goes only between neighbours, so three labels give label, line, label,
        // line, label. A null list leaves the navigation empty.
        for (int i = 0; i < textViewList.size(); i++) {
            mTopNavigation.addTextView(textViewList.get(i), i);
            if (i != textViewList.size() - 1) {
                mTopNavigation.addSplitLine();
            }
        }
    }
    public abstract ArrayList<BaseFragment> getFragments();

    public abstract ArrayList<TextView> getNaviText();

   

}
