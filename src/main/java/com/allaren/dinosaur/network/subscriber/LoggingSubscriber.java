/*
 * Base of the subscriber chain, which only writes a debug line for each Rx callback. Subclasses
 * call super first, so each event is logged before their own handling.
 */
package com.allaren.dinosaur.network.subscriber;

import com.allaren.base.tools.Logger;

import rx.Subscriber;

// 显示日志的Subscriber
class LoggingSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
        Logger.debug("=========== onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        Logger.debug("=========== onError");
    }

    @Override
    public void onNext(T t) {
        Logger.debug("=========== onNext");
    }

    @Override
    public void onStart() {
        Logger.debug("=========== onStart");
    }
}
