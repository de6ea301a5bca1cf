package com.selritra.raiders.ui.fragment;

/**
 * 社区导航观察者
 */
public interface INaviObserver {
    /**
     * 当前主题改变时回调
     *
     * @param currentPage
     */
    void onSubjectChanged(int currentPage);
}
