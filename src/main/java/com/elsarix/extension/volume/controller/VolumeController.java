/*
 * Wraps Android AudioManager calls for an extension context. It reads and sets a stream's volume
 * as a fraction of its maximum, picks which stream the activity's hardware volume keys control,
 * and reports whether music is playing or the ringer is silenced. Stream identifiers arrive as
 * strings and VolumeStream translates them. One VolumeMonitor is created lazily by register and
 * discarded by unregister. Several methods catch exceptions and return fallback values such as
 * false or 0.
 */
package com.elsarix.extension.volume.controller;

import android.content.Context;
import android.media.AudioManager;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.volume.utils.Errors;
import com.elsarix.extension.volume.utils.Logger;

public class VolumeController
{
    public static final String TAG = VolumeController.class.getSimpleName();

    public VolumeController( IExtensionContext context )
    {
        _extContext = context;
    }

    /**
     * Asks AudioManager.isMusicActive whether any music playback is active on the device. Returns
     * false if the service is unavailable or the lookup throws, in which case the exception goes
     * to Errors.
     */
    public boolean isOtherAudioPlaying()
    {
        try
        {
            AudioManager audioManager = ( (AudioManager)_extContext.getActivity().getSystemService( Context.AUDIO_SERVICE ) );
            if ( audioManager != null )
            {
                return audioManager.isMusicActive();
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return false;
    }

    public void register( String streamType )
    {
        Logger.d( TAG, "register()" );
        // Only the first registration creates the monitor; later calls reuse it and just pass the
        // new stream type on.
        if (_monitor == null)
        {
            _monitor = new VolumeMonitor( _extContext );
        }
        _monitor.register( streamType );
    }

    public void unregister()
    {
        Logger.d( TAG, "unregister()" );
        if (_monitor != null)
        {
            _monitor.unregister();
            // Clearing the reference lets the next register() build a fresh monitor.
            _monitor = null;
        }
    }


    /**
     * Delegates to VolumeStream.getVolume with the application context and yields 0 if anything
     * throws.
     */
    public double getVolume( String streamType )
    {
        try
        {
            return VolumeStream.getVolume( _extContext.getActivity().getApplicationContext(), streamType );
        }
        catch (Exception e)
        {
        }
        return 0;
    }


    public void setVolume( double level, String streamType )
    {
        Logger.d( TAG, "setVolume( %f, %s )", level, streamType );
        try
        {
            AudioManager audioManager = (AudioManager)_extContext.getActivity().getApplicationContext().getSystemService( Context.AUDIO_SERVICE );

            // Negative levels clamp to 0, and the Math.min below caps values above 1.
            if (level < 0)
            {
                level = 0;
            }

            int audioStream =  VolumeStream.streamStringToType( streamType );
            int maxVolume    = audioManager.getStreamMaxVolume( audioStream );
            // Example: level 0.5 with maxVolume 15 gives round(7.5) = 8, while level 2.0 would
            // give 30, which is capped to 15.
            int systemVolume = Math.min( maxVolume, (int) Math.round( level * (double)maxVolume ) );

            Logger.d( TAG, "setVolume(): maxVolume = %d",    maxVolume );
            Logger.d( TAG, "setVolume(): index = %d",   systemVolume );

            // No flags are passed, so no volume UI or sound is requested.
            audioManager.setStreamVolume( audioStream, systemVolume, 0 );
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Unrecognised strings fall back to the music stream through streamStringToType.
     */
    public void setVolumeControlStream( String streamType )
    {
        Logger.d( TAG, String.format("setVolumeControlStream( %s )", streamType) );
        try
        {
            int audioStream =  VolumeStream.streamStringToType( streamType );
            this._extContext.getActivity().setVolumeControlStream( audioStream );
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Only logs the requested status and always returns true.
     */
    public boolean monitorMuteState( boolean status )
    {
        Logger.d( TAG, "monitorMuteState( %s )", status ? "true" : "false");
        return true;
    }


    public boolean isMuted()
    {
        Logger.d( TAG, "isMuted()");

        AudioManager audioManager = (AudioManager)_extContext.getActivity().getApplicationContext().getSystemService( Context.AUDIO_SERVICE );
        if (audioManager != null)
        {

            // Vibrate and silent both count as muted. A normal ringer, any other mode, or a
            // missing service returns false.
            switch ( audioManager.getRingerMode() )
            {
                case AudioManager.RINGER_MODE_NORMAL:
                    return false;

                case AudioManager.RINGER_MODE_VIBRATE:
                    return true;

                case AudioManager.RINGER_MODE_SILENT:
                    return true;
            }
        }
        return false;
    }

    private IExtensionContext   _extContext;

    private VolumeMonitor       _monitor;
}
