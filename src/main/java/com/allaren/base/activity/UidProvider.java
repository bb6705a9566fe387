/*
 * Checked in BaseActivity.beforeInitView, where an empty uid is reported as an error.
 */
package com.allaren.base.activity;

/**
 * 提供一个不重复的uid，同类Activity中uid相同的其他实例会被关闭
 */

public interface UidProvider {
    String getUid();
}
