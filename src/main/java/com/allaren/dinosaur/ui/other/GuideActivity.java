/*
 * Plays a video bundled in the app's raw resources full screen. When the video finishes or fails,
 * or the user presses back, it opens MainActivity as the root of a fresh task. onPause saves the
 * playback position and onResume seeks back to it, so returning continues where playback stopped.
 * The first onResume seeks to 0 because the field starts at zero. Playback is started only from
 * onResume, after initView has set the URI and both listeners.
 */
package com.allaren.dinosaur.ui.other;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.allaren.base.ActivityStack;
import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.dinosaur.ui.MainActivity;

public class GuideActivity extends BaseActivity
{
    private VideoView videoView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_guide;
    }

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected boolean shouldCheckLogin()
    {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        videoView = getView(R.id.video_view);

        // The android.resource URI addresses the raw resource by its integer id under this
        // package, which VideoView opens like any other URI.
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.guide_video;
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                return onVideoError(mp, what, extra);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                onVideoCompleted(mp);
            }
        });
    }

    public void navigateToMain()
    {
        Intent i = new Intent(currentActivity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards every activity of the current task, so back from
        // MainActivity cannot return here; finishOthers then asks the app's activity stack to
        // close the rest except MainActivity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivity(i);
        currentActivity.enterFadeZoom();

        ActivityStack.getInstance().finishOthers(MainActivity.class);
    }

    @Override
    public void onBackPressed()
    {
        navigateToMain();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (videoView != null)
        {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        videoView.pause();
        resumePosition = videoView.getCurrentPosition();
    }

    private int resumePosition;

    @Override
    protected void onResume()
    {
        super.onResume();

        videoView.seekTo(resumePosition);
        videoView.start();
    }

    private void onVideoCompleted(MediaPlayer mp)
    {
        Logger.debug("====\u89c6\u9891\u64ad\u653e\u5b8c\u6210");
        navigateToMain();
    }

    private boolean onVideoError(MediaPlayer mp, int what, int extra)
    {
        Logger.debug("====\u89c6\u9891\u53d1\u751f\u9519\u8bef");
        navigateToMain();
        // Returning true marks the error as handled, which under the MediaPlayer contract keeps
        // the completion listener from also firing and navigating a second time.
        return true;
    }
}
