/*
 * Base presenter that keeps a reference to its view and gathers Rx subscriptions in one composite,
 * so destroy can release them all at once and drop the view.
 */
package com.allaren.base.presenter;

import com.allaren.base.BaseView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<ViewType extends BaseView> implements com.allaren.base.BasePresenter<ViewType> {

    protected ViewType view;

    protected CompositeSubscription compositeSubscription;

    /**
     * Set only by destroy and never reset, so callers can check it before using a presenter whose
     * view and subscriptions are gone.
     */
    private boolean destroyed = false;

    public BasePresenter() {
        this.compositeSubscription = new CompositeSubscription();
    }

    /**
     * 绑定view
     */
    @Override
    public final void attachView(ViewType view) {
        this.view = view;
    }

    /**
     * 添加自解绑订阅
     */
    public void addSubscription(Subscription subscription) {
        // After destroy the composite is null, so subscriptions added later are silently ignored
        // rather than tracked.
        if (this.compositeSubscription != null) {
            this.compositeSubscription.add(subscription);
        }
    }

    /**
     * 释放操作
     */
    @Override
    public void destroy() {
        if (this.compositeSubscription != null) {
            this.compositeSubscription.clear();
        }
        this.compositeSubscription = null;

        this.view = null;

        this.destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
