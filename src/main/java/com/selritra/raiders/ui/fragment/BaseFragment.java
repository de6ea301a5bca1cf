/*
 * Supplies do-nothing defaults for item enabling, searching and the editable adapter, so callers
 * can call them on any subclass without casting.
 */
package com.selritra.raiders.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment基类：主要是定义一些所有会使用到的方法，避免强转后出现错误
 *
 */

public class BaseFragment extends Fragment {
    /**
     * 是否可删除子项
     */
    public void requestEnableItem(boolean isEnable){

    }

    /**
     * 指定接口实现：可删除子项的接口
     * @return
     */
    public ItemEditable getItemEditableAdapter(){
        // Subclasses without an editable adapter keep this null result.
        return null;
    }
    /**
     * 接口：用于搜索
     * @param text
     */
    public void search(String text){

    }
}
