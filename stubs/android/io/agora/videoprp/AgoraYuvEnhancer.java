package io.agora.videoprp;

import android.content.Context;

/**
 * Stand-in for Agora's video pre-processing plugin (skin smoothing and lightening of the local
 * camera frames). There are no camera frames here; it keeps its settings and whether it runs.
 */
public class AgoraYuvEnhancer {

    private float smoothness;
    private float lightening;
    private boolean running;

    public AgoraYuvEnhancer(Context context) {
    }

    public void SetSmoothnessFactor(float factor) {
        smoothness = factor;
    }

    public void SetLighteningFactor(float factor) {
        lightening = factor;
    }

    public void StartPreProcess() {
        running = true;
    }

    public void StopPreProcess() {
        running = false;
    }
}
