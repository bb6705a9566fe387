package com.allaren.base.util;

import android.util.Base64;

/**
 * Base64 text of raw bytes, for when no digest can be made of them.
 */
public class ByteEncoder
{
    public static byte[] encode(byte[] data)
    {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
