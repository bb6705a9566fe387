package com.allaren.base.tools;

import rx.Observable;

/**
 * 将上游交给 RxSchedulers.applyIoMain 处理的单例变换器
 */
final class IoMainTransformer implements Observable.Transformer
{

    /**
     * The private constructor makes this the only instance.
     */
    private static final IoMainTransformer INSTANCE = new IoMainTransformer();

    private IoMainTransformer()
    {
    }

    public static Observable.Transformer getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object call(Object upstream)
    {
        // The upstream must be an Observable. Any other input throws ClassCastException.
        return RxSchedulers.applyIoMain((Observable) upstream);
    }

}
