package com.allaren.base.tools;

import rx.c_2;

/**
 * 将上游交给 RxSchedulers.applyIoMain 处理的单例变换器
 */
final class IoMainTransformer implements c_2.c
{

    /**
     * The private constructor makes this the only instance.
     */
    private static final IoMainTransformer INSTANCE = new IoMainTransformer();

    private IoMainTransformer()
    {
    }

    public static c_2.c getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object call(Object upstream)
    {
        // The upstream must be a c_2. Any other input throws ClassCastException.
        return RxSchedulers.applyIoMain((c_2) upstream);
    }

}
