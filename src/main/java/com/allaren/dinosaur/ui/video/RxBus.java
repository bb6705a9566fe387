package com.allaren.dinosaur.ui.video;

import rx.c_2;

/**
 * Process-wide event bus. The instance is created lazily with double-checked locking, which needs
 * the volatile field.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final rx.h.c<Object, Object> subject;

    private RxBus() {
        subject = new rx.h.b<>(rx.h.a_2.b());
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }

        return instance;
    }

    /**
     * Emits only posted objects of the given class.
     */
    public <T> c_2<T> ofType(Class<T> clazz) {
        return subject.b(clazz).a(rx.a.b.a_2.a());
    }

    public void post(Object object) {
        subject.onNext(object);
    }
}
