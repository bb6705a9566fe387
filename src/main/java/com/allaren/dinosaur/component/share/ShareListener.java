/*
 * Receives the outcome of one share, tagged with the platform it went to.
 */
package com.allaren.dinosaur.component.share;

public interface ShareListener {

    void onSuccess(SharePlatform platform);

    void onError(SharePlatform platform, Throwable e);

    void onCancel(SharePlatform platform);
}
