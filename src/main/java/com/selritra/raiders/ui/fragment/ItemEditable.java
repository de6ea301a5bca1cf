package com.selritra.raiders.ui.fragment;

/**
 * 删除单项的接口
 */
public interface ItemEditable {
    /**
     * 开始删除
     */
    public void beginDelete();

    /**
     *完成删除
     */
    public void finishDelete();

    /**
     * 删除选择的子项
     */
    public void deleteSelectItem();

    /**
     * 取消选择
     */
    public void disSelectAll();


    /**
     * 全选
     */
    public void selectAll();
}
