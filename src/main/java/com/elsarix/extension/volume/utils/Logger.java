/*
 * Formats the message with String.format, then logs it at debug level.
 */
package com.elsarix.extension.volume.utils;

import android.util.Log;

public class Logger
{
    public static void d( String tag, String format, Object... args )
    {
        Log.d( tag, String.format( format, args ) );
    }
}
