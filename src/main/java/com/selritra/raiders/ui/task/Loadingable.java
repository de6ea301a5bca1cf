/*
 * Start and end hooks that BaseNetTasks calls around a task's execution.
 */
package com.selritra.raiders.ui.task;

/**
 * 网络操作中如果有loading回调接口,比如网络开始结束需要显示加载，或者网络结束要隐藏ｐｒｏｇｒｅｓｓ<br>
 *     此类就不用写ｌｏａｄｉｎｇ相关了
 *@see BaseNetTasks
 */

public interface Loadingable {
    void startLoad();

    void endLoad();
}
