/*
 * Checks VolumeStream's mapping from stream names to AudioManager stream types, and its volume
 * reading, which is expected to be the set volume as a fraction of the stream's maximum and to log
 * one debug line.
 */
package com.elsarix.extension.volume.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VolumeStreamTest {

    @Test
    public void streamNamesMapToTheirStreamsAndOthersToMusic() {
        // The null and the unrecognised name sit at the end, and both expect STREAM_MUSIC, the
        // same as the music entry.
        String[] names = {"stream:music", "stream:system", "stream:alarm", "stream:notification", "stream:ring",
                "stream:voicecall", null, "stream:other"};
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_VOICE_CALL,
                AudioManager.STREAM_MUSIC, AudioManager.STREAM_MUSIC};
        for (int i = 0; i < names.length; i++) {
            // The name is the assertion message, so a failure shows which entry broke.
            assertEquals(names[i], streams[i], VolumeStream.streamStringToType(names[i]));
        }
    }

    @Test
    public void getVolumeIsTheFractionOfTheStreamMaximum() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        // The expected value is set volume over maximum: a maximum of 7 would give 3/7, about
        // 0.4286, and the delta absorbs rounding.
        assertEquals(3.0 / audio.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                VolumeStream.getVolume(context, "stream:alarm"), 1e-9);
        assertEquals("getVolume( ..., stream:alarm )", ShadowLog.getLogsForTag("VolumeStream").get(0).msg);
    }
}
