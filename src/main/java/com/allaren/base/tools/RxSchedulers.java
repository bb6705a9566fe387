/*
 * Supplies one shared Observable transformer that subscribes upstream work on the IO scheduler and
 * delivers results on the Android main thread.
 */
package com.allaren.base.tools;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers
{

    /**
     * Public and mutable: ioToMain hands out whatever is assigned here, and when it is null it is
     * lazily filled with the IoMainTransformer singleton.
     */
    public static Observable.Transformer transformer;

    @SuppressWarnings("unchecked")
    public static <T> Observable.Transformer<T, T> ioToMain()
    {
        return obtainTransformer();
    }

    @SuppressWarnings("unchecked")
    private static <T> Observable.Transformer<T, T> obtainTransformer()
    {
        if (transformer == null)
            transformer = IoMainTransformer.getInstance();

        return transformer;
    }

    static Observable applyIoMain(Observable observable)
    {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
