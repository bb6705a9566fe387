/*
 * Provides one process-wide event bus: any caller posts objects into a shared subject, and
 * subscribers receive only objects of the class they ask for, delivered on the Android main
 * thread.
 */
package com.allaren.dinosaur.ui.video;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

    private static volatile RxBus instance;

    private final Subject<Object, Object> subject;

    private RxBus() {
        // Serializing the publish subject lets post be called from several threads at once without
        // breaking the subject's ordering rules.
        subject = new SerializedSubject<>(PublishSubject.create());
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

    public <T> Observable<T> ofType(Class<T> clazz) {
        return subject.ofType(clazz).observeOn(AndroidSchedulers.mainThread());
    }

    public void post(Object object) {
        subject.onNext(object);
    }
}
