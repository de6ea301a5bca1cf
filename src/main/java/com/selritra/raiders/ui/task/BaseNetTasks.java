/*
 * Runs a subclass's execBizTask in the background and delivers the outcome back on the UI thread.
 * startTask first gets the optional Loadingable and BgNoticeable hooks from overridable getters,
 * which return null by default, and then starts the task. When execBizTask threw AppException,
 * onPostExecute ends loading and takes the failure path. Otherwise it sends the result to
 * onBizResult, or to onEmpty if the result is an empty Collection.
 */
package com.selritra.raiders.ui.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selritra.raiders.exception.AppException;
import com.selritra.raiders.log.MyLog;

import java.util.Collection;

/**
 * 网络操作的基类，不要自己在UI线程中调用网络相关函数<br>
 *     子类实现 execBizTask 和 onBizResult，
 *     并可通过 Noticeable, BgNoticeable, Loadingable 接口实现回调.<br>
 */
@SuppressLint("NewApi")
public abstract class BaseNetTasks extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "BaseNetTasks";
    private Context mContext;
    /**
     * Set on the background thread when execBizTask throws AppException and read in onPostExecute;
     * it stays null on success.
     */
    private AppException mException = null;
    /**
     * Background notices appear only when this flag is true and a BgNoticeable is supplied.
     */
    private boolean mIsShowBg = false;
    /**
     * Captured once in startTask, so the instance that started loading is the one whose endLoad is
     * called.
     */
    private Loadingable mLoadingable;

    public BaseNetTasks(Context context) {
        mContext = context;
    }

    public BaseNetTasks(Context context, boolean isShowBg) {
        mContext = context;
        mIsShowBg = isShowBg;
    }

    public void startTask() {
        mLoadingable = getLoadingable();
        if (mLoadingable != null) {
            mLoadingable.startLoad();
        }
        BgNoticeable bgNoticeable = getBgNoticeable();
        if (bgNoticeable != null && mIsShowBg) {
            bgNoticeable.showNotice("加载中...", -1, false);
        }

        // The thread pool executor lets several tasks run at once instead of queuing them one
        // after another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    protected Object doInBackground(Void... params) {
        Object result = null;
        try {
            // Only AppException is caught here, and result stays null when it is thrown.
            result = execBizTask();
        } catch (AppException e) {
            mException = e;
        }
        return result;
    }

    public abstract Object execBizTask();

    public abstract void onBizResult(Object obj);

    public Noticeable getNoticeable() {
        return null;
    }

    public BgNoticeable getBgNoticeable() {
        return null;
    }

    public Loadingable getLoadingable() {
        return null;
    }

    public void onFail(String msg) {
        MyLog.d(TAG, "fail:" + msg);
    }

    public void onFinish() {
        MyLog.d(TAG, "finish");
    }


    private void handleException() {

        BgNoticeable bgNoticeable = getBgNoticeable();
        if (bgNoticeable != null && mIsShowBg) {
            bgNoticeable.showNotice("网络连接失败,点击刷新", -1, true);
        }

        Noticeable noticeable = getNoticeable();
        if (noticeable != null) {
            noticeable.showNotice(mException.getMessage());
        }

        onFail(mException.getMessage());
    }

    protected void onEmpty() {

    }

    private void handleSuccess() {
        BgNoticeable bgNoticeable = getBgNoticeable();
        if (bgNoticeable != null && mIsShowBg) {
            bgNoticeable.hideNotice();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        onFinish();

        if (mLoadingable != null) {
            mLoadingable.endLoad();
        }

        if (mException != null) {
            handleException();
        } else {
            handleSuccess();
            // A null or non-collection result skips this check and goes straight to onBizResult.
            if (result instanceof Collection) {
                Collection<?> c = (Collection<?>) result;
                MyLog.d(TAG, "c.size=" + c.size());
                if (c.size() == 0) {
                    onEmpty();
                    return;
                }
            }

            onBizResult(result);


        }
    }
}
