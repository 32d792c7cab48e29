/*
 * Maps the extension's string stream identifiers to AudioManager stream constants and reads a
 * stream's current volume as a fraction of its maximum. Both VolumeController and getVolume go
 * through streamStringToType, so any unrecognised string is treated as the music stream.
 */
package com.elsarix.extension.volume.controller;

import android.content.Context;
import android.media.AudioManager;

import com.elsarix.extension.volume.utils.Logger;

public class VolumeStream
{
    public static final String TAG = VolumeStream.class.getSimpleName();

    /**
     * Accepted identifiers. Matching uses String.equals, so it is exact and case-sensitive.
     */
    public static final String  STREAM_MUSIC          = "stream:music";
    public static final String  STREAM_SYSTEM         = "stream:system";
    public static final String  STREAM_ALARM          = "stream:alarm";
    public static final String  STREAM_NOTIFICATION   = "stream:notification";
    public static final String  STREAM_RING           = "stream:ring";
    public static final String  STREAM_VOICE_CALL     = "stream:voicecall";


    /**
     * A null streamType fails every comparison, because equals is called on the constant, and
     * reaches the music default.
     */
    public static int streamStringToType( String streamType )
    {
        if ( STREAM_MUSIC.equals( streamType ) )
            return AudioManager.STREAM_MUSIC;
        else if ( STREAM_SYSTEM.equals( streamType ) )
            return AudioManager.STREAM_SYSTEM;
        else if ( STREAM_ALARM.equals( streamType ) )
            return AudioManager.STREAM_ALARM;
        else if ( STREAM_NOTIFICATION.equals( streamType ) )
            return AudioManager.STREAM_NOTIFICATION;
        else if ( STREAM_RING.equals( streamType ) )
            return AudioManager.STREAM_RING;
        else if ( STREAM_VOICE_CALL.equals( streamType ) )
            return AudioManager.STREAM_VOICE_CALL;

        return AudioManager.STREAM_MUSIC;
    }

    /**
     * Returns systemVolume / maxVolume, so index 6 on a stream whose maximum is 15 gives 0.4.
     * Unlike the controller, this method lets exceptions reach its caller.
     */
    public static double getVolume( Context context, String streamType )
    {
        Logger.d( TAG, "getVolume( ..., %s )", streamType );

        double vol = 0.0;

        AudioManager audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );

        int audioStream =  VolumeStream.streamStringToType( streamType );
        int maxVolume   = audioManager.getStreamMaxVolume( audioStream );
        int systemVolume = audioManager.getStreamVolume( audioStream );

        Logger.d( TAG, "getVolume(): maxVolume = %d",    maxVolume );
        Logger.d( TAG, "getVolume(): systemVolume = %d",   systemVolume );

        // Both operands are cast to double so the ratio is not truncated by integer division.
        vol = (double)systemVolume / (double)maxVolume;

        return vol;
    }
}
