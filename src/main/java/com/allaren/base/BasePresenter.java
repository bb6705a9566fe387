/*
 * Presenter contract: start, attach and detach a typed view, and destroy.
 */
package com.allaren.base;

public interface BasePresenter<T extends BaseView> {

    void start();

    void attachView(T view);

    void detachView();

    void destroy();

}
