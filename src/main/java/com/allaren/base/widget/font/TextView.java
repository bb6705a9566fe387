package com.allaren.base.widget.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.allaren.base.tools.ScreenUtils;

/**
 * TextView in the app's custom font (assets/fonts/custom.ttf); the default font if that fails to
 * load.
 */
public class TextView extends android.widget.TextView
{
    public TextView(Context context)
    {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Typeface typeface = ScreenUtils.getCustomTypeface(context);
        if (typeface != null) setTypeface(typeface);
    }
}
