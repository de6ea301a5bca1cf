/*
 * Single-method hook that BaseNetTasks uses to show an AppException's message.
 */
package com.selritra.raiders.ui.task;

/**
 * Noticeable是一个提示接口,由ToastNotice,TopViewNotice等实现，各取所需。
 */
public interface Noticeable {
    void showNotice(String msg);
}
