/*
 * Tests the audio output extension through a context hosted on the telephony MainActivity: routing
 * among earpiece, speaker and Bluetooth, audio focus, the output selection dialog, playback, the
 * battery optimisation request, its Bluetooth receiver and volume-key listener, and what dispose
 * leaves. Each test calls functions by name and reads the state recorded by Robolectric's shadows
 * of the audio manager, Bluetooth adapter, media player, power manager and dialogs. The main
 * looper is idled after each call and broadcast, so listeners and dialogs have run before an
 * assertion.
 */
package net.alsario.audioManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Hosted;
import net.alsario.ane.telephony.MainActivity;
import net.alsario.audioManager.listener.BTDeviceReceiver;
import net.alsario.audioManager.listener.KeyEventListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

public class AudioOutputTest extends Hosted {
    /**
     * The activity's audio service; its shadow records the mode, speakerphone, SCO and focus
     * requests read below.
     */
    private AudioManager audio;

    /** Tells whether Bluetooth SCO was last started or stopped. */
    @Implements(AudioManager.class)
    public static class ScoAudioManager extends ShadowAudioManager {
        static boolean scoStarted;

        @Implementation
        protected void startBluetoothSco() {
            scoStarted = true;
        }

        @Implementation
        protected void stopBluetoothSco() {
            scoStarted = false;
        }
    }

    @Before
    public void setUp() {
        host(new ANEExtension(), MainActivity.class);
        // Taken after host, from the same activity the context was given.
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private void connectHeadset(int profile, int state) {
        // Enabling the adapter and setting one profile's connection state is how these tests give
        // the extension a Bluetooth device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(profile, state);
    }

    private static Intent headsetAudio(int state) {
        // The state travels in BluetoothProfile.EXTRA_STATE, with the headset's audio-state
        // action.
        return new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state);
    }

    private AlertDialog selectionDialog() throws Exception {
        call("outputDeviceSelection");
        // call has idled the looper, so the latest alert dialog is the one this call showed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void connectSetsUpAndRoutesToTheEarpieceWithoutDevice() throws Exception {
        // A sensor lets connect take the proximity wake lock checked below.
        addProximitySensor();
        // The speaker is turned on first, so seeing it off proves connect routed to the earpiece.
        audio.setSpeakerphoneOn(true);
        call("connectToDevice");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.getVolumeControlStream());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        // An audio-disconnected broadcast yields an event even with no headset, which shows
        // connect registered the Bluetooth receiver.
        broadcast(headsetAudio(BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        assertEquals(Arrays.asList("AudioOutputDeviceStatus DEVICE_HEADSET_DISCONNECTED"), events);
    }

    @Test
    public void connectWithHeadsetRoutesToIt() throws Exception {
        // A connected HEADSET profile makes connect start SCO instead of the earpiece route.
        connectHeadset(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        audio.setSpeakerphoneOn(true);
        call("connectToDevice");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void disconnectRoutesToTheEarpieceAndLetsGo() throws Exception {
        addProximitySensor();
        call("connectToDevice");
        // Focus is requested so that the disconnect's abandoning of it can be checked.
        call("requestAudioFocus");
        call("disconnectFromDevice");
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        // The abandoned request must be the very object requested, not an equal one.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest,
                shadowOf(audio).getLastAbandonedAudioFocusRequest());
        broadcast(headsetAudio(BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        // No event: disconnect unregistered the receiver.
        assertTrue(events.isEmpty());
    }

    @Test
    public void oneBluetoothReceiverWhenFocusOrAConnectWithoutSensorCameFirst() throws Exception {
        // Focus before connect, and connect twice without a sensor: one event from one broadcast
        // shows the receiver was registered once.
        call("requestAudioFocus");
        call("connectToDevice");
        call("connectToDevice");
        broadcast(headsetAudio(BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        assertEquals(1, events.size());
        call("disconnectFromDevice");
        // After disconnect a broadcast adds nothing, so no second receiver was left behind.
        broadcast(headsetAudio(BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        assertEquals(1, events.size());
    }

    @Test
    public void disconnectBelowApi26AbandonsTheFocusListener() throws Exception {
        // Level 25 is below 26, so the checks below look at the focus listener, which must be
        // non-null and be the one abandoned.
        atApiLevel(25, () -> {
            addProximitySensor();
            call("connectToDevice");
            call("requestAudioFocus");
            call("disconnectFromDevice");
        });
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest().listener);
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void selectionDialogRoutesTheChosenOutput() throws Exception {
        call("connectToDevice");
        AlertDialog dialog = selectionDialog();
        // Without a Bluetooth device the list has three items, and the earpiece route made by
        // connect is checked at 0.
        assertArrayEquals(new CharSequence[] {"Phone", "Speaker", "Cancel"}, shadowOf(dialog).getItems());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Choosing Speaker dismisses the dialog and turns the speakerphone on; the next dialog
        // checks item 1.
        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertTrue(audio.isSpeakerphoneOn());

        dialog = selectionDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Cancel changes nothing: the speaker stays on.
        shadowOf(dialog).clickOnItem(2);
        assertTrue(audio.isSpeakerphoneOn());
        // Phone turns the speaker off and keeps the communication mode.
        shadowOf(selectionDialog()).clickOnItem(0);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void selectionDialogOffersTheBluetoothDeviceFirst() throws Exception {
        // An A2DP device adds a first item, shifting Phone, Speaker and Cancel to 1, 2 and 3.
        connectHeadset(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        call("connectToDevice");
        AlertDialog dialog = selectionDialog();
        // The first item is the device's name, or "Device" before any name is known.
        assertEquals(Arrays.asList("Phone", "Speaker", "Cancel"), Arrays.asList(shadowOf(dialog).getItems()).subList(1, 4));
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Item 2 is now Speaker, and the next dialog checks it; item 0 then routes back to the
        // device over SCO.
        shadowOf(dialog).clickOnItem(2);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(2, selectionDialog().getListView().getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
    }

    /**
     * Installs ScoAudioManager for this test only, so SCO start and stop are recorded in
     * scoStarted.
     */
    @Test
    @Config(shadows = ScoAudioManager.class)
    public void backOnTheSelectionDialogLetsTheEarpieceRouteStopSco() throws Exception {
        connectHeadset(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        call("connectToDevice");
        assertTrue(ScoAudioManager.scoStarted);
        // Back cancels the dialog; idling runs the cancel handling before disconnect, which must
        // then stop SCO.
        selectionDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        call("disconnectFromDevice");
        assertFalse(ScoAudioManager.scoStarted);
    }

    @Test
    public void hasExternalDeviceTellsAConnectedOrConnectingHeadset() throws Exception {
        call("connectToDevice");
        // False with no device; a connecting A2DP device counts too, not only a connected one.
        assertFalse(call("hasExtenalDevice").getAsBool());
        connectHeadset(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTING);
        assertTrue(call("hasExtenalDevice").getAsBool());
    }

    @Test
    public void grantedVoiceFocusGoesInCommunication() throws Exception {
        // A refused request must leave the mode normal; only a granted one switches to
        // communication, with voice-communication usage.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        call("requestAudioFocus");
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        call("requestAudioFocus");
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION,
                shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void releaseAbandonsTheRequestedFocus() throws Exception {
        call("requestAudioFocus");
        call("releaseAudioFocus");
        // Release abandons the same request object that was requested.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest,
                shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void playAudioPlaysInANewPlayerAndStopReleasesIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order, so index 0 is the first playAudio's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The path must be registered before setDataSource; MediaInfo(1000, 0) makes it a 1000 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ring.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        call("connectToDevice");

        // Arguments are the path, a volume, two flags and a number. The volume 1.5 ends up as 1,
        // and this first set gives a looping player with ringtone usage and the speaker on.
        assertTrue(call("playAudio", "/sdcard/ring.mp3", "1.5", "true", "true", "0").getAsBool());
        ShadowMediaPlayer ring = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(1f, ring.getLeftVolume(), 0);
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, ring.getAudioAttributes().getUsage());
        assertTrue(audio.isSpeakerphoneOn());

        // Every argument after the path changes here: volume 0.25 is kept as is, the player does
        // not loop, usage is media and the speaker goes off. The first player has reached END, so
        // a new playAudio releases the old one.
        assertTrue(call("playAudio", "/sdcard/ring.mp3", "0.25", "false", "false", "1").getAsBool());
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        ShadowMediaPlayer media = shadowOf(players.get(1));
        assertFalse(players.get(1).isLooping());
        assertEquals(0.25f, media.getLeftVolume(), 0);
        assertEquals(AudioAttributes.USAGE_MEDIA, media.getAudioAttributes().getUsage());
        assertFalse(audio.isSpeakerphoneOn());

        audio.setSpeakerphoneOn(true);
        // stopAudio releases the player and turns the speaker off; a second stopAudio, with no
        // player left, leaves the speaker as set.
        call("stopAudio");
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
        assertFalse(audio.isSpeakerphoneOn());
        audio.setSpeakerphoneOn(true);
        call("stopAudio");
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void playAudioFailsOnAnUnreadableFileOrAnotherArgumentCount() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setDataSource throws this IOException for the path, as for an unreadable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.mp3"), new IOException("unreadable"));
        call("connectToDevice");
        // The failed player is released and false returned; a call with only the path returns
        // false too.
        assertFalse(call("playAudio", "/sdcard/bad.mp3", "1", "false", "false", "0").getAsBool());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(call("playAudio", "/sdcard/bad.mp3").getAsBool());
    }

    @Test
    public void disableOptimizationsAsksOnlyWhenNotExempt() throws Exception {
        String packageName = activity.getPackageName();
        call("disableOptimizations");
        // getNextStartedActivity takes the intent off the queue, so the null below means no new
        // request was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.getAction());
        assertEquals(Uri.parse("package:" + packageName), intent.getData());

        // Once the package is marked exempt, no request is started.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(packageName, true);
        call("disableOptimizations");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bluetoothReceiverRecordsDevicesAndReportsHeadsetAudioLoss() throws Exception {
        connectHeadset(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        call("connectToDevice");
        // The permission is granted before the receiver reads the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Car kit");
        // The receiver is driven through onReceive directly, so no looper idling is needed.
        BTDeviceReceiver receiver = new BTDeviceReceiver((ANEContext) context);

        receiver.onReceive(activity, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The recorded device's name becomes the dialog's first item.
        assertEquals("Car kit", shadowOf(selectionDialog()).getItems()[0]);
        // A connected device is not routed to again.
        audio.setBluetoothScoOn(false);
        call("connectToDevice");
        // Not routed again while the device is recorded as connected; after ACL_DISCONNECTED the
        // connected HEADSET profile is routed to once more.
        assertFalse(audio.isBluetoothScoOn());
        receiver.onReceive(activity, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        call("connectToDevice");
        assertTrue(audio.isBluetoothScoOn());

        receiver.onReceive(activity, headsetAudio(BluetoothHeadset.STATE_AUDIO_CONNECTED));
        receiver.onReceive(activity, new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        receiver.onReceive(activity, headsetAudio(BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        // Of the three intents, only headset audio loss gives an event.
        assertEquals(Arrays.asList("AudioOutputDeviceStatus DEVICE_HEADSET_DISCONNECTED"), events);
    }

    @Test
    public void volumeKeysChangeTheMusicVolumeAndOtherKeysPass() throws Exception {
        call("connectToDevice");
        // Called directly with a plain View; it changes STREAM_MUSIC.
        KeyEventListener listener = new KeyEventListener((ANEContext) context);
        View view = new View(activity);
        // 5 must be below the music maximum for the raise to show.
        int volume = 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Key-down of volume up is consumed and raises the volume by one step, 5 to 6; volume down
        // brings it back to 5.
        assertTrue(listener.onKey(view, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(listener.onKey(view, KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Key-up and non-volume keys return false and leave the volume at 5.
        assertFalse(listener.onKey(view, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(listener.onKey(view, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void disposeLeavesNormalModeWithTheSpeakerOn() throws Exception {
        // Dispose after a connect must return to normal mode, leave the speaker on and unregister
        // the Bluetooth receiver.
        addProximitySensor();
        call("connectToDevice");
        context.dispose();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        broadcast(headsetAudio(BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        assertTrue(events.isEmpty());
    }
}
