/*
 * Computes an MD5 of a string's UTF-8 bytes as lowercase hex: 32 characters by default, or the
 * middle 16 when length is 16, and an empty string for null or empty input.
 */
package com.allaren.base.util;

import java.security.MessageDigest;

public class HashUtil
{

    public static String md5(String s)
    {
        return md5(s, 32);
    }

    public static String md5(String s, int length)
    {
        if (s != null)
        {
            int size = s.length();
            try
            {
                if (size > 0)
                {
                    try
                    {
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        // Any length other than 16 gives all 32 characters; 16 keeps characters 8
                        // to 23 of the 32.
                        return length == 16
                                ? toHex(digest.digest(s.getBytes("utf-8"))).substring(8, 24)
                                : toHex(digest.digest(s.getBytes("utf-8")));

                    } catch (Exception err)
                    {
                        // If MD5 is unavailable or hashing throws, the result is the ByteEncoder
                        // encoding of the bytes rather than a digest.
                        return new String(ByteEncoder.encode(s.getBytes("utf-8")));
                    }
                }
            } catch (Exception err)
            {
            }
        }
        return "";
    }

    public static String toHex(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        } else
        {
            StringBuilder ret = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++)
            {
                // Masking makes each byte 0 to 255, and a single digit gets a leading zero, so
                // each byte yields two characters: -1 gives "ff", 10 gives "0a".
                int value = 0xff & bytes[i];
                String hex = Integer.toString(value, 16);
                if (hex.length() == 1)
                {
                    hex = "0" + hex;
                }
                ret.append(hex);
            }
            return ret.toString();
        }
    }
}
