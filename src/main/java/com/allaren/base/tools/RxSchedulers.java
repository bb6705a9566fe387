package com.allaren.base.tools;

import rx.c_2;

public class RxSchedulers
{

    /**
     * Set lazily. Concurrent first calls can only store the same IoMainTransformer singleton.
     */
    public static c_2.c transformer;

    /**
     * The same instance is returned for every T, which is why the raw type is cast unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T> c_2.c<T, T> ioToMain()
    {
        return obtainTransformer();
    }

    @SuppressWarnings("unchecked")
    private static <T> c_2.c<T, T> obtainTransformer()
    {
        if (transformer == null)
            transformer = IoMainTransformer.getInstance();

        return transformer;
    }

    static c_2 applyIoMain(c_2 observable)
    {
        return observable.b(rx.g.a_2.b()).a(rx.a.b.a_2.a());
    }

}
