/*
 * Plays a short notification beep and vibrates for 200 ms. The beep is skipped unless the ringer
 * mode is normal. The tone generator is created on first use and shared by all instances through a
 * static field.
 */
package com.bradetec.kingmo.helper.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 提示音加振动
 */
public class BeepVibrateHelper {

    private static final long VIBRATE_DURATION = 200L;
    private Activity activity;
    private static ToneGenerator toneGenerator;

    public BeepVibrateHelper(Activity activity) {
        this.activity = activity;
    }

    public void playBeepSoundAndVibrate() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                if (toneGenerator == null) {
                    // Notification stream at volume 80; each beep lasts 150 ms.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
