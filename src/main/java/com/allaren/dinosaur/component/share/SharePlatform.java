package com.allaren.dinosaur.component.share;

/**
 * 分享平台枚举
 */
public enum SharePlatform {

    SINA,   // 新浪微博
    QZONE,  // QQ空间
    QQ,     // QQ好友
    WEIXIN, // 微信好友
    WEIXIN_CIRCLE,  // 微信朋友圈
    SMS,    // 短信
    SYSTEM; // 系统分享

    /**
     * Returns the constant name unchanged, the same as Enum.toString.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
