/*
 * A FlutterBoostActivity base that finishes itself whenever a DeviceListEvent is posted on the
 * RxBus. onCreate builds an AutoDispose scope that ends at ON_DESTROY before subscribing, and
 * onDestroy also disposes the subscription directly if it is still active.
 */
package com.dorvania.yicamera.flutter.activity;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.ScopeProvider;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.DeviceListEvent;

import io.reactivex.disposables.Disposable;

public class FlutterBoostBaseActivity extends FlutterBoostActivity {
    private ScopeProvider scopeProvider;
    private Disposable quitToMainDisposable;

    private void registerRx() {
        // 收到事件时关闭当前页面
        quitToMainDisposable = RxBus.getInstance()
                .toObservable(DeviceListEvent.class)
                .as(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(event -> {
                    finish();
                });
    }

    private void unregisterRx() {
        // Skips a subscription that was never made or that AutoDispose already ended at
        // ON_DESTROY.
        if (quitToMainDisposable != null && !quitToMainDisposable.isDisposed()) {
            quitToMainDisposable.dispose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before registerRx, which binds the subscription to this scope.
        scopeProvider = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY);
        registerRx();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRx();
    }
}
