/*
 * Activity base that builds its presenter by reflection from the class the subclass returns, binds
 * itself as that presenter's view, and forwards lifecycle events to it: start on resume,
 * detachView on pause, destroy on destroy. The presenter is created in the constructor, and again
 * in onRestoreInstanceState only if it is still null. If creation fails the field stays null, and
 * each lifecycle hook checks for null before calling the presenter.
 */
package com.allaren.base.presenter;

import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.allaren.base.BasePresenter;
import com.allaren.base.BaseView;
import com.allaren.base.activity.BaseActivity;
import com.allaren.base.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * presenter型交互框架activity
 *
 * @param <PresenterType>
 */
public abstract class PresenterActivity<PresenterType extends BasePresenter> extends BaseActivity implements BaseView<PresenterType> {

    protected PresenterType presenter;

    public PresenterActivity() {
        createPresenter();
    }

    @SuppressWarnings(value = {"unchecked"})
    private void createPresenter() {
        // 解除之前可能存在的presenter引用
        if (presenter != null) {
            presenter.destroy();
        }
        // A null class means the activity runs without a presenter.
        Class<? extends PresenterType> presenterClass = getPresenterClass();

        if (presenterClass != null) {
            try {
                // Only a parameterless constructor is looked up, and setAccessible lets a private
                // one be used as well.
                Constructor<? extends PresenterType> constructor = presenterClass.getDeclaredConstructor();

                constructor.setAccessible(true);
                PresenterType presenter = constructor.newInstance();
                presenter.attachView(this);
                setPresenter(presenter);
            } catch (InstantiationException e) {
                Logger.handleException(e);
            } catch (IllegalAccessException e) {
                Logger.handleException(e);
            } catch (NoSuchMethodException e) {
                // A missing no-argument constructor is raised as an illegal state, while the other
                // reflection failures are only logged and leave the presenter unset.
                e.printStackTrace();
                Logger.throwIllegalState("Presenter必须提供无参构造方法");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Logger.handleException(e);
            }
        }
    }

    /**
     * @return Presenter的class
     */
    protected abstract Class<? extends PresenterType> getPresenterClass();

    /**
     * 回调Presenter注入
     */
    @CallSuper
    public final void setPresenter(PresenterType presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(String message, boolean showCancel) {
        // The message and cancel flag are ignored, and the activity's own loading display is
        // shown.
        showLoading();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (presenter == null) {
            createPresenter();
        }
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
    }
}
