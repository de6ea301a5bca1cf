/*
 * Maps a module code string to a new fragment built from the given category.
 */
package com.selritra.raiders.ui.fragment;

import com.selritra.raiders.entity.Category;

/**
 * Fragment工厂类
 *
 */
public class FragmentFactory {
    /**
     * 创建Fragment实例
     * 按照实际的业务，各个模块拆分，就动态的创建不同的Fragment对象
     * @param which
     * @param category
     * @return
     */
    public static BaseFragment createInstance(String which, Category category) {
        // Codes 7, 4 and 8 give raiders, video and community fragments, the last two receiving
        // only category.getCategory(); any other code returns null, and a null code throws.
        return which.equals("7") ? new RaidersFragment(category) : which.equals("4") ? new VideoFragment(category.getCategory()) : which.equals("8") ? new CommunityFragment(category.getCategory()) : null;

    }
}
