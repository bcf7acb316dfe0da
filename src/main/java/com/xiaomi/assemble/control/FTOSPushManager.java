/*
 * Registers and unregisters the app with vivo push through PushClient and retries registration
 * after some failure states. register and unregister call turnOnPush or turnOffPush with a
 * listener, and the result arrives later in onStateChanged. State 0 on bind reads the regId,
 * uploads it through FTOSPushHelper and stops retries. States 102, 1003, 1005 and 10000 go to
 * retryRegister. That method either queues a delayed register on RetryWorker's single thread or,
 * with no network, marks FTOSPushHelper as needing registration. The worker's attempt count is
 * shared across failures until a success resets it.
 */
package com.xiaomi.assemble.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.AbstractPushManager;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.FTOSPushHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * vivo push管理类
 *
 */
public class FTOSPushManager implements AbstractPushManager {
    private static final String TAG = FTOSPushManager.class.getSimpleName();
    /**
     * Created lazily on the first retry and then reused, so its attempt count carries over from
     * one failure to the next.
     */
    private RetryWorker mRetryWorker = null;
    private FTPSPushActionListener mFTOSPushBindListener;
    private FTPSPushActionListener mFTOSPushUnBindListener;

    private Context mContext;

    /**
     * Construction goes on if initialize throws; the exception is only printed. Both listeners
     * hold this manager through weak references.
     */
    private FTOSPushManager(Context context) {
        mContext = context;
        try {
            PushClient.getInstance(context.getApplicationContext()).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
        mFTOSPushBindListener = new FTPSPushActionListener(new WeakReference<>(this), "bind");
        mFTOSPushUnBindListener = new FTPSPushActionListener(new WeakReference<>(this), "unbind");
    }

    public static FTOSPushManager newInstance(Context context) {
        return new FTOSPushManager(context);
    }

    /**
     * Checked before every register, unregister and retry, so unsupported devices only log and
     * return.
     */
    public static boolean isSupportPush(Context context) {
        return PushClient.getInstance(context.getApplicationContext()).isSupport();
    }

    /**
     * Runs on state 0 from the bind listener. It stops retries before the regId is
     * read, and an empty regId is not uploaded.
     */
    private void registerSuccess() {
        stopRetry();
        String regId = PushClient.getInstance(mContext).getRegId();
        Log.i(TAG, " onReceiveRegId regId = " + regId);
        if (!TextUtils.isEmpty(regId)) {
            FTOSPushHelper.uploadToken(mContext, regId);
        }
    }

    /**
     * mContext, not the argument, is used for the support check; the argument is used only for the
     * network check.
     */
    private void retryRegister(Context context) {
        if (!isSupportPush(mContext)) {
            Log.i(TAG, "Assemble vivo push failed. cause system not support");
            return;
        }
        if (FTOSPushHelper.hasNetwork(context)) {
            if(mRetryWorker == null) {
                mRetryWorker = new RetryWorker(Constants.ASSEMBLE_PUSH_RETRY_DELAY, new Runnable() {
                    @Override
                    public void run() {
                        register();
                    }
                });
            }
            mRetryWorker.retry();
        } else {
            // With no network, no attempt is queued; only the need-register flag is set.
            FTOSPushHelper.setNeedRegister(true);
        }
    }

    private void stopRetry() {
        if(mRetryWorker != null) {
            mRetryWorker.stopRetry();
        }
        // The need-register flag is cleared even when no worker has been created yet.
        FTOSPushHelper.setNeedRegister(false);
    }

    @Override
    public void register() {
        if (!isSupportPush(mContext)) {
            Log.i(TAG, "Assemble vivo push register failed. cause system not support");
            return;
        }
        // Returns at once; success or failure is reported to mFTOSPushBindListener.onStateChanged.
        PushClient.getInstance(mContext.getApplicationContext()).turnOnPush(mFTOSPushBindListener);
    }

    @Override
    public void unregister() {
        if (!isSupportPush(mContext)) {
            Log.i(TAG, "Assemble vivo push unregister failed. cause system not support");
            return;
        }
        PushClient.getInstance(mContext.getApplicationContext()).turnOffPush(mFTOSPushUnBindListener);
    }

    /**
     * vivo push回调接口
     */
    private class FTPSPushActionListener implements IPushActionListener {
        private WeakReference<FTOSPushManager> mWeakPushManager;
        private String action;

        public FTPSPushActionListener(WeakReference<FTOSPushManager> mWeakPushManager, String action) {
            this.mWeakPushManager = mWeakPushManager;
            this.action = action;
        }
        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case 0: {
                    // The same listener class serves both actions, so success on bind uploads the
                    // regId, while success on unbind only stops retries.
                    if ("bind".equals(action)) {
                        registerSuccess();
                    } else {
                        stopRetry();
                    }
                    Log.i(TAG, " " + action + " success");
                    break;
                }
                // State 102 initializes the client again and then takes the same retry path as the
                // states below.
                case 102:
                    try {
                        PushClient.getInstance(mContext.getApplicationContext()).initialize();
                    } catch (VivoPushException e) {
                        e.printStackTrace();
                    }
                    // falls through to retry
                case 1003:
                case 1005:
                case 10000: {
                    retryRegister(mWeakPushManager.get().mContext);
                    break;
                }
                default:
                    break;

            }


        }
    }

    /**
     * 重试机制Worker
     */
    private static class RetryWorker {
        // 当前已重连次数
        private int mCurrentCount = 0;
        // 最大重试次数
        private int mMaxRetryCount;
        // 重试间隔数，单位毫秒
        private int[] mIntervals;
        // 是否手动停止标志
        private volatile boolean mStopFlag = false;
        // 需要做的工作
        private Runnable mDoTryRunnable;
        // 用于做重连工作的线程池
        private Executor mExecutor;

        /**
         * The number of attempts equals the number of intervals. For example, three intervals give
         * attempts at counts 0, 1 and 2, and then retry returns at count 3.
         */
        private RetryWorker(int[] intervals, Runnable runnable) {
            if (intervals == null || intervals.length <= 0) {
                throw new IllegalArgumentException("参数传入出错！");
            } else {
                this.mMaxRetryCount = intervals.length;
                this.mIntervals = intervals;
            }
            this.mDoTryRunnable = runnable;
            this.mExecutor = Executors.newSingleThreadExecutor();
        }

        /**
         * Each call queues one task on a single-thread executor, so queued attempts run one after
         * another and never overlap.
         */
        private void retry() {
            mStopFlag = false;
            if(mCurrentCount >= mMaxRetryCount) {
                return;
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "第" + mCurrentCount + "次　register");
                    // The count and stop flag are checked again on the worker thread, because
                    // stopRetry may have run while the task waited in the queue.
                    if (mCurrentCount < mMaxRetryCount && !mStopFlag) {
                        try {
                            // The delay is chosen by the current count: the second attempt (count
                            // 1) sleeps mIntervals[1] ms. If the sleep is interrupted, the attempt
                            // goes ahead anyway.
                            Thread.sleep(mIntervals[mCurrentCount]);
                        } catch (InterruptedException e) {
                        }
                        if (mDoTryRunnable != null && !mStopFlag) {
                            mDoTryRunnable.run();
                            // The count rises only after register has started. The next attempt is
                            // queued only when the listener reports another failure state, not
                            // here.
                            ++mCurrentCount;
                        }
                    } else {
                        Log.v(TAG, "重试未能成功，但已达到最大重试次数.");
                    }
                }
            });
        }

        /**
         * A later retry() call clears mStopFlag again and starts a new round of attempts.
         */
        private void stopRetry() {
            mStopFlag = true;
            // Setting the count back to zero gives a later failure the full set of intervals
            // again.
            mCurrentCount = 0;
        }

        public boolean isStop() {
            return mStopFlag;
        }

    }
}
