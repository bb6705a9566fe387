package com.allaren.dinosaur.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class QrcodeUtils {

    /**
     * True for an absolute http or https address.
     */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String lower = text.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * 1 for a QQ personal QR code (qm.qq.com), 2 for a WeChat personal QR code (weixin.qq.com/r/
     * or u.wechat.com), 0 for anything else.
     */
    public static int getType(String text) {
        if (!isUrl(text)) {
            return 0;
        }
        String lower = text.trim().toLowerCase(Locale.US);
        if (lower.contains("://qm.qq.com/")) {
            return 1;
        }
        if (lower.contains("://weixin.qq.com/r/") || lower.contains("://u.wechat.com/")) {
            return 2;
        }
        return 0;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
