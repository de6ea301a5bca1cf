/*
 * Shows a row of category tabs in a horizontal scroll strip above a ViewPager of child fragments,
 * plus a drop-down grid of the same categories that an arrow icon opens and closes.
 * loadRaiderCategory fetches the categories in the background, then rebuilds the tab row, the grid
 * adapter data and the pager's fragment list from them. Tab taps, settled swipes and each finished
 * load all send the page through the NavigationSubject for mCurrentType. That subject calls
 * onSubjectChanged, which moves the pager, highlights the tab and closes the grid. This fragment
 * registers with the subject when its view is built and, together with the grid adapter,
 * unregisters in onDestroyView.
 */
package com.selritra.raiders.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.biz.UtilBiz;
import com.selritra.raiders.entity.Category;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.ui.adapter.BasePagerAdapter;
import com.selritra.raiders.ui.adapter.CategoryBoxAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@SuppressLint("NewApi")
public class NavigationFragment extends NoticeFragment implements ViewPager.OnPageChangeListener,
        Animation.AnimationListener, INaviObserver {
    private static final String TAG = "NavigationFragment";
    private HorizontalScrollView mHorizontalScrollView;

    private LinearLayout mNaviContainer;
    private ViewPager mViewPager;
    /**
     * One child fragment per category, in category order; cleared and refilled on each load, then
     * handed to a new pager adapter.
     */
    private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

    /**
     * Tab views in category order; a tab's position here equals its Integer tag and its page
     * index.
     */
    private ArrayList<TextView> mNaviTextViewList = new ArrayList<TextView>();

    private BasePagerAdapter mPagerAdapter;
    private ArrayList<Category> mCategorieList;

    private UtilBiz mUtilBiz;
    private int currentPageIndex = 0;
    /**
     * Type key used for the subject lookup, the grid adapter, FragmentFactory and the category
     * fetch; defaults to "7" and is changed through setType.
     */
    private String mCurrentType = "7";

    private ImageView mImageArrow;
    private LinearLayout mCategoryBox;

    private GridView mCategoryGridView;
    private CategoryBoxAdapter mCategoryBoxAdapter;

    private Animation mCategoryOut;
    private Animation mCategoryIn;
    private Animation mArrowUp;
    private Animation mArrowDown;

    /**
     * True while the category grid is open; flipped by openOrCloseCategory and cleared in
     * onSubjectChanged.
     */
    private boolean isOpenCategory = false;

    private int mHightColor;

    private int mNormalColor;

    /**
     * Text sizes for the highlighted and the other tabs, given to setTextSize, which reads them as
     * scaled pixels.
     */
    private int mHightSize = 17;

    private int mNormalSize = 15;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUtilBiz = UtilBiz.getInstance(getActivity());
    }

    /**
     * getContentView registers with the subject for the type set at that moment, so a call after
     * the view is built makes onDestroyView unregister from a different subject.
     */
    public void setType(String Type) {
        mCurrentType = Type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Categories are fetched once the host activity exists, because the task and its callbacks
        // use getActivity().
        loadRaiderCategory();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subject is a static instance that outlives this view, so both observers are removed
        // here to stop it calling into views that are gone.
        NavigationSubject.getInstance(mCurrentType).unregisterObserver(this);
        NavigationSubject.getInstance(mCurrentType).unregisterObserver(mCategoryBoxAdapter);
    }

    @Override
    protected View getContentView() {
        // Called by the base class to build the layout; it also loads the animations and registers
        // this fragment, and registerObserver ignores a repeat registration.
        View root = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_navigation, null);
        mHightColor = getResources().getColor(R.color.app_theme_color);
        mNormalColor = getResources().getColor(R.color.navi_normal_text);
        mHorizontalScrollView = (HorizontalScrollView) root
                .findViewById(R.id.fn_hs_navi);
        mNaviContainer = (LinearLayout) root.findViewById(R.id.fn_ll_navi);
        mViewPager = (ViewPager) root.findViewById(R.id.fn_vp_content);
        // Keeps two pages on each side of the current one alive, so nearby category fragments are
        // not recreated on short swipes.
        mViewPager.setOffscreenPageLimit(2);
        mImageArrow = (ImageView) root.findViewById(R.id.fn_iv_arrow);
        // Clicks on the arrow reach onClick, which routes them by view id to openOrCloseCategory.
        mImageArrow.setOnClickListener(this);

        mCategoryBox = (LinearLayout) root
                .findViewById(R.id.fn_ll_category_box);
        // The grid starts hidden, which matches isOpenCategory starting as false.
        mCategoryBox.setVisibility(View.GONE);
        mCategoryGridView = (GridView) root.findViewById(R.id.fn_gv_category);
        mCategoryBoxAdapter = new CategoryBoxAdapter(getActivity(),mCurrentType);
        mCategoryGridView.setAdapter(mCategoryBoxAdapter);
        
        mCategoryOut = AnimationUtils.loadAnimation(getActivity(), R.anim.view_slide_out_top_self);
        mCategoryIn = AnimationUtils.loadAnimation(getActivity(), R.anim.view_slide_in_top_self);
        mArrowUp = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rolate_clock);
        mArrowDown = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rolate_anticlock);
        // Only the slide-out animation has a listener, so onAnimationEnd can set the box GONE
        // after it has finished sliding.
        mCategoryOut.setAnimationListener(this);

        NavigationSubject.getInstance(mCurrentType).registerObserver(this);

        return root;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh fetches again and rebuilds the tabs and pages from scratch.
        loadRaiderCategory();
    }

    public void loadRaiderCategory() {
        // execBizTask runs the fetch, and onBizResult or onFail handles its outcome;
        // getBgNoticeable gives the task this fragment as its notice target.
        new BaseNetTasks(getActivity(), true) {

            @Override
            public void onBizResult(Object o) {
                // Tabs and pages are rebuilt before page 0 is requested, because onSubjectChanged
                // uses the pager adapter and the tab list.
                mCategorieList = (ArrayList<Category>) o;
                MyLog.d(TAG, "mCategorieList="+String.valueOf(mCategorieList)+", size="+mCategorieList.size());
                updateNavigation(mCategorieList);
                updateViewPager(mCategorieList);
                NavigationSubject.getInstance(mCurrentType).requestChange(0);
                // Subclasses get the fresh list here after the views are updated.
                onGetCategory(mCategorieList);
            }

            @Override
            public BgNoticeable getBgNoticeable() {
                return NavigationFragment.this;
            }

            @Override
            public void onFail(String message) {
                // The activity may be gone when the task fails; when present it is cast to
                // TitleActivity to show the message.
                if (getActivity() != null)
                    ((TitleActivity) getActivity()).showTopNotice(message);
            }

            @Override
            public Object execBizTask() {
                return mUtilBiz.getRaidersCategory(mCurrentType);
            }

        }.startTask();

    }

    /**
     * Empty hook called after each successful load; a subclass can override it to receive the
     * category list.
     */
    public void onGetCategory(ArrayList<Category> categories) {

    }

    private void updateNavigation(ArrayList<Category> categorieList) {
        // New TextViews need the activity as context, so nothing is rebuilt when detached; the
        // grid data is then left unchanged too.
        if (getActivity() != null) {
            mNaviTextViewList.clear();
            mNaviContainer.removeAllViews();
            for (int i = 0; i < categorieList.size(); i++) {
                TextView textView = new TextView(getActivity());
                textView.setText(RaiderUtil.splitCategory(categorieList.get(i).getCategory()));
                // A tap reads the tab's Integer tag and sends it through the subject, not straight
                // to the pager, so every observer hears of the change.
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        NavigationSubject.getInstance(mCurrentType).requestChange(index);
                    }
                });
                textView.setTag(i);
                textView.setPadding(Util.getPx(getActivity(), 15), 0,
                        Util.getPx(getActivity(), 15), 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mNaviContainer.addView(textView, params);

                mNaviTextViewList.add(textView);
            }
            mCategoryBoxAdapter.setData(categorieList);
        }

    }

    private void updateViewPager(ArrayList<Category> categorieList) {
        mFragmentList.clear();
        for (int i = 0; i < categorieList.size(); i++) {
            // Each category records its own position before FragmentFactory builds its page; for
            // example, the third category gets index 2.
            categorieList.get(i).setIndex(i);
            BaseFragment baseFragment = FragmentFactory.createInstance(mCurrentType,
                    categorieList.get(i));
            mFragmentList.add(baseFragment);
        }
        // A new adapter on the child fragment manager replaces any earlier one on every load.
        mPagerAdapter = new BasePagerAdapter(getChildFragmentManager());
        mPagerAdapter.setData(mFragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    @SuppressLint("NewApi")
    private void setCurrentNaviText(int index) {
        if (getActivity() != null) {
            for (int i = 0; i < mNaviTextViewList.size(); i++) {
                TextView textView = mNaviTextViewList.get(i);
                if (i == index) {
                    // getX is the tab's left edge inside the tab row, so scrolling to it brings
                    // the selected tab toward the left edge of the strip, with the scroll view
                    // clamping at the ends.
                    int toX = (int) textView
                            .getX();
                    MyLog.d(TAG, "setCurrentNaviText:tox=" + toX);
                    mHorizontalScrollView.smoothScrollTo(toX, 0);
                    textView.setTextSize(mHightSize);
                    textView.setTextColor(getResources().getColor(R.color.navi_high_text));

                } else {
                    textView.setTextSize(mNormalSize);
                    textView.setTextColor(getResources().getColor(R.color.navi_normal_text));
                }

            }
        }
    }

    @Override
    public void onSubjectChanged(int currentPage) {
        // Handles every page request: it moves the pager and highlights the tab, and if the grid
        // is open it also closes the grid and turns the arrow back down.
        mViewPager.setCurrentItem(currentPage);
        setCurrentNaviText(currentPage);
        if(isOpenCategory){
            isOpenCategory = false;
            hideCategoryBox();
            mImageArrow.startAnimation(mArrowDown);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fn_iv_arrow:
                openOrCloseCategory();
                break;

            default:
                break;
        }

    }

    private void openOrCloseCategory() {
        Animation arrowAnimation;
        // The flag flips before the animation starts, so a second tap during the animation
        // reverses the first.
        if(isOpenCategory){
            arrowAnimation = mArrowDown;
            isOpenCategory = false;
            hideCategoryBox();
        }else{
            arrowAnimation = mArrowUp;
            isOpenCategory = true;
            showCategoryBox();
        }
        mImageArrow.startAnimation(arrowAnimation);
    }

    private void showCategoryBox() {
        // The box must be visible before the slide-in starts, or the animation would not show.
        mCategoryBox.setVisibility(View.VISIBLE);
        mCategoryGridView.startAnimation(mCategoryIn);
    }

    private void hideCategoryBox() {
        // The box is not hidden here; onAnimationEnd sets it GONE when mCategoryOut ends.
        mCategoryGridView.startAnimation(mCategoryOut);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageScrolled(int index, float positionOffset,
            int positionOffsetPixels) {
        MyLog.d(TAG, "onPageScrolled:" + index);
        // A zero offset means the pager rests exactly on page index, so the page is reported
        // through the subject; after a swipe settles on page 3, tab 3 becomes highlighted.
        if(positionOffset==0 && positionOffsetPixels==0){
            NavigationSubject.getInstance(mCurrentType).requestChange(index);
        }
        
        // While dragging from page index toward index+1, the strip scrolls linearly between the
        // two tabs' left edges; with tabs at x=0 and x=120 and an offset of 0.25, toX = 0 + 120 *
        // 0.25 = 30. The last tab has no next tab and is skipped.
        if (index < mNaviTextViewList.size() - 1) {
            TextView textView = mNaviTextViewList.get(index);
            TextView toTextView = mNaviTextViewList.get(index + 1);
            int toX = (int) (textView.getX() + (toTextView.getX() - textView
                    .getX()) * positionOffset);
            MyLog.d(TAG, "tox=" + toX);
            mHorizontalScrollView.scrollTo(toX, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        MyLog.d(TAG, "onPageSelected:" + position);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only mCategoryOut has this listener, so this check matches the slide-out ending.
        if (animation.equals(mCategoryOut)) {
            mCategoryBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
}
