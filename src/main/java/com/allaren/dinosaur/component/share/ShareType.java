/*
 * Content kinds that ShareBuilder.getType picks from which builder fields are set.
 */
package com.allaren.dinosaur.component.share;

public enum ShareType {
    SHARE_TYPE_NONE,        // 不指定类型,缺少参数
    SHARE_TYPE_IMAGE,       // 分享图片
    SHARE_TYPE_WEB_PAGER,   // 分享链接
    SHARE_TYPE_TEXT;        // 分享标题和摘要
}
