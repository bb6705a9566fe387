/*
 * Plays short asset sounds through one shared SoundPool on the ring stream. playSound first stops
 * any stream it started earlier, loads the effect's asset once and caches the pool's sound id per
 * effect, then plays only when no call is active and the ringer is in normal mode. Two
 * SparseIntArrays keyed by the effect's soundId hold the pool id and the last stream id, where -1
 * means no stream is playing.
 */
package com.allaren.dinosaur.component.feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;

import com.allaren.dinosaur.common.DeviceUtils;

import java.io.IOException;

public class SoundPlayer {

    private static SoundPlayer instance;

    private SparseIntArray soundIds;
    private SparseIntArray streamIds;

    private Context context;

    private SoundPool soundPool;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;

    public enum SoundEffect {

        SEND_CARD(1, "audio/send_card_audio.m4a");

        int soundId;
        String assetPath;

        SoundEffect(int soundId, String assetPath) {
            this.soundId = soundId;
            this.assetPath = assetPath;
        }
    }

    private SoundPlayer(Context context) {
        soundIds = new SparseIntArray();
        streamIds = new SparseIntArray();

        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // At most four streams play at once, all on STREAM_RING, so scaleVolume reads that same
        // stream's levels.
        soundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
    }

    /**
     * Values of 1 or more are taken as a 0 to 15 scale, so 7.5 gives 0.5; smaller values are a
     * fraction of the current ring level, so 0.5 with ring volume 4 of 8 gives 0.25.
     */
    private float scaleVolume(float volume) {
        if (volume >= 1.0f) {
            return volume / 15.0f;
        }

        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        return volume * currVolume / maxVolume;
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    context = DeviceUtils.getSafeContext(context);
                    instance = new SoundPlayer(context);
                }
            }
        }
        return instance;
    }

    private synchronized void loadSound(SoundEffect sound) throws IOException {
        // SparseIntArray.get returns 0 for a missing key, so each effect is loaded only on its
        // first use, and the lock keeps two callers from loading it twice.
        if (soundIds.get(sound.soundId) == 0) {
            int loadedSoundId = soundPool.load(context.getAssets().openFd(sound.assetPath), 1);
            soundIds.put(sound.soundId, loadedSoundId);
            streamIds.put(sound.soundId, -1);
        }
    }

    private boolean canPlaySound() {
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE
                && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Replacing a value at an existing key keeps the array's size and order, so the index walk
     * stays valid while -1 is written back.
     */
    private void stopAllStreams() {
        for (int i = 0, length = streamIds.size(); i < length; i++) {
            int key = streamIds.keyAt(i);
            int value = streamIds.get(key);
            if (value != -1) {
                streamIds.put(key, -1);
                soundPool.stop(value);
            }
        }
    }

    public void playSound(@NonNull SoundEffect sound, @FloatRange(from = 0.01f, to = 15.0f) float sysVolume) {
        // Earlier streams are stopped even when the new sound then fails to load or is not allowed
        // to play.
        stopAllStreams();

        try {
            loadSound(sound);
        } catch (IOException e) {
            return;
        }

        if (canPlaySound()) {
            float volume = scaleVolume(sysVolume);
            int loadedSoundId = soundIds.get(sound.soundId);
            int streamID = soundPool.play(loadedSoundId, volume, volume, 0, 0, 1.0f);
            streamIds.put(sound.soundId, streamID);
        }

    }
}
