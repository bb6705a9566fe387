/*
 * Arranges the self and remote video surfaces of a call inside one container. Each SurfaceView is
 * wrapped in an inner frame sized to the screen, which in turn sits inside an outer frame that
 * wraps it, and both are found again later by their view ids. When a remote video arrives, its
 * frames go beneath the self frames, and the self video then shrinks to a rounded, quarter-size
 * window near the top-left corner. restoreSelfVideo fades the remote video out and grows the self
 * video back to full screen. After release, every id lookup returns null.
 */
package com.allaren.dinosaur.ui.video;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.allaren.base.widget.rounded.RoundedFrameLayout;
import com.allaren.component.animator.ViewAnimator;
import com.allaren.dinosaur.R;
import com.allaren.base.tools.DeviceUtils;
import com.allaren.base.tools.ScreenUtils;

public class VideoWindowManager {

    /**
     * This is the size of the corner window: for example, a 1080 × 1920 screen gives 270 × 480.
     */
    public static final int quarterWidth = ScreenUtils.getScreenWidth() / 4;

    public static final int quarterHeight = ScreenUtils.getScreenHeight() / 4;

    public static final int screenWidth = ScreenUtils.getScreenWidth();

    public static final int screenHeight = ScreenUtils.getScreenHeight();

    /**
     * These offsets are already converted to pixels; shrinkToCorner uses the larger one as the Y
     * translation and the smaller one as the X translation.
     */
    public static final float offsetLargeDp = DeviceUtils.dpToPx(30);

    public static final float offsetSmallDp = DeviceUtils.dpToPx(15);

    private SurfaceView remoteSurface;

    private SurfaceView selfSurface;

    private Context context;

    private FrameLayout container;

    public VideoWindowManager(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Undoes the radius set by roundCorners when the video returns to full screen; the padding is
     * removed separately, in expandToFullScreen's onStart.
     */
    static void clearCorners(RoundedFrameLayout video, RoundedFrameLayout layout) {
        video.setRadius(0);
        layout.setRadius(0);
    }

    /**
     * After this, lookups return null and removeVideoView does nothing, so a fade-out that ends
     * later no longer touches the container.
     */
    public void release() {
        context = null;
        container = null;
    }

    /**
     * Sets a 6 dp radius on both frames and 2 dp of padding on the outer frame, so the outer
     * frame's dark background shows as a thin border around the inner video.
     */
    static void roundCorners(RoundedFrameLayout video, RoundedFrameLayout layout) {
        int radius = (int) DeviceUtils.dpToPx(6);
        video.setRadius(radius);
        layout.setRadius(radius);

        int padding = (int) DeviceUtils.dpToPx(2);
        layout.setPadding(padding, padding, padding, padding);
    }

    private static void resetPadding(RoundedFrameLayout layout) {
        layout.setPadding(0, 0, 0, 0);
    }

    /**
     * remoteSurface is cleared at once, but the layout stays in the container until its 250 ms
     * fade to alpha 0 ends; when no remote layout exists, nothing happens.
     */
    public void hideRemoteVideo() {
        RoundedFrameLayout layout = getRemoteVideoLayout();

        if (layout != null) {
            remoteSurface = null;

            ViewAnimator.animate(layout)
                    .alpha(1, 0)
                    .duration(250)
                    .onStop(() -> {
                        removeVideoView(layout);
                    }).start();
        }
    }

    public void showSelfVideo(SurfaceView surfaceView) {
        this.selfSurface = surfaceView;

        // Any earlier self layout is removed first so that only one view carries the self ids.
        RoundedFrameLayout oldLayout = getSelfVideoLayout();
        if (oldLayout != null) {
            oldLayout.removeAllViews();
            container.removeView(oldLayout);
        }

        RoundedFrameLayout videoCont = createVideoLayout(surfaceView, R.id.self_video);
        RoundedFrameLayout layout = createVideoLayout(videoCont, R.id.self_video_layout);

        container.addView(layout);
        layout.setAlpha(0);

        surfaceView.getHolder().setKeepScreenOn(true);
        ViewAnimator.animate(layout)
                .alpha(0, 1)
                .duration(250)
                .start();

        // The self surface is asked to draw above other surface views in the window, such as the
        // remote one added at index 0.
        selfSurface.setZOrderMediaOverlay(true);
    }

    /**
     * Only the two outer ids wrap their content; any other id, which here means the inner video
     * frames, gets a fixed full-screen size, so every new video starts out filling the screen.
     */
    private RoundedFrameLayout createVideoLayout(@NonNull View child, @IdRes int layoutId) {
        RoundedFrameLayout layout = new RoundedFrameLayout(context);
        layout.setId(layoutId);
        layout.setBackgroundColor(0xFF1A1A1A);

        RelativeLayout.LayoutParams params;
        if (layoutId == R.id.remote_video_layout || layoutId == R.id.self_video_layout) {
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        } else {
            params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        }

        layout.setLayoutParams(params);
        layout.addView(child);

        return layout;
    }

    private <T extends View> T findVideoView(@IdRes int id) {
        // The cast is unchecked to the caller's expected type; the result is null after release or
        // when no view has the id.
        return container == null ? null : (T) container.findViewById(id);
    }

    private RoundedFrameLayout getRemoteVideoLayout() {
        return findVideoView(R.id.remote_video_layout);
    }

    private RoundedFrameLayout getSelfVideoLayout() {
        return findVideoView(R.id.self_video_layout);
    }

    private RoundedFrameLayout getSelfVideo() {
        return findVideoView(R.id.self_video);
    }

    public void showRemoteVideo(SurfaceView surfaceView) {
        this.remoteSurface = surfaceView;

        RoundedFrameLayout oldLayout = getRemoteVideoLayout();
        if (oldLayout != null) {
            oldLayout.removeAllViews();
            container.removeView(oldLayout);
        }

        RoundedFrameLayout videoCont = createVideoLayout(surfaceView, R.id.remote_video);
        RoundedFrameLayout layout = createVideoLayout(videoCont, R.id.remote_video_layout);
        // Index 0 places the remote layout under every other child, so the self window stays on
        // top.
        container.addView(layout, 0);

        // Deferred to a later main-thread message, so the self video's current width and height
        // are read after the new child has been added.
        container.post(() -> {
            arrangeVideoLayouts();
        });
    }

    final void removeVideoView(RoundedFrameLayout layout) {
        if (container != null) {
            container.removeView(layout);
        }
    }

    /**
     * The inner video first shrinks over 250 ms from its current size to a quarter of the screen,
     * then the outer layout moves to the corner offsets over another 250 ms, and the corners are
     * rounded when the animation stops. It is skipped when either frame is missing.
     */
    private void shrinkToCorner(RoundedFrameLayout layout, RoundedFrameLayout video) {
        if (layout != null && video != null) {
            ViewAnimator.animate(video).width(video.getWidth(), quarterWidth)
                    .height(video.getHeight(), quarterHeight)
                    .duration(250)
                    .thenAnimate(layout)
                    .translationY(layout.getTranslationY(), offsetLargeDp)
                    .translationX(layout.getTranslationX(), offsetSmallDp)
                    .duration(250)
                    .onStop(() -> {
                        roundCorners(video, layout);
                    })
                    .start();
        }
    }

    /**
     * Mirrors shrinkToCorner: the video grows back to the screen size and the layout returns to
     * translation 0, the padding is removed on start so the video can fill its frame, and the
     * radii are cleared on stop.
     */
    private void expandToFullScreen(RoundedFrameLayout layout, RoundedFrameLayout video) {
        if (layout != null && video != null) {
            ViewAnimator.animate(video).width(video.getWidth(), ScreenUtils.getScreenWidth())
                    .height(video.getHeight(), ScreenUtils.getScreenHeight())
                    .duration(250)
                    .thenAnimate(layout)
                    .translationY(layout.getTranslationY(), 0)
                    .translationX(layout.getTranslationX(), 0)
                    .duration(200)
                    .onStart(() -> {
                        resetPadding(layout);
                    })
                    .onStop(() -> {
                        clearCorners(video, layout);
                    })
                    .start();
        }
    }

    /**
     * The media-overlay order is applied again before shrinking, so the self preview stays above
     * the remote surface that was just added.
     */
    final void arrangeVideoLayouts() {
        RoundedFrameLayout layout = getSelfVideoLayout();
        RoundedFrameLayout video = getSelfVideo();
        if (selfSurface != null) {
            selfSurface.setZOrderMediaOverlay(true);
        }

        shrinkToCorner(layout, video);
    }

    public void restoreSelfVideo() {
        hideRemoteVideo();

        RoundedFrameLayout layout = getSelfVideoLayout();
        // WRAP_CONTENT is a negative constant, so an outer layout that wraps its content always
        // passes this width check.
        if (layout != null && layout.getLayoutParams().width <= ScreenUtils.getScreenWidth()) {

            expandToFullScreen(layout, getSelfVideo());
        }
    }
}
