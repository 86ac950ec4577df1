// Stand-in for the app's AppRTC audio manager: call audio settings on the platform's AudioManager.
package org.appspot.apprtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * init() saves the audio mode, speakerphone and microphone state and enters communication mode;
 * close() puts the saved state back. While the activity is paused the saved mode is back in force;
 * onResume() enters communication mode again. Volumes are those of the voice-call stream.
 */
public class AppRTCAudioManager {
    private final AudioManager audioManager;
    private final Runnable onStateChange;
    private boolean initialized;
    private boolean headset;
    private boolean savedAudioMode;
    private int savedMode;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;

    private AppRTCAudioManager(Context context, Runnable onStateChange) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.onStateChange = onStateChange;
    }

    public static AppRTCAudioManager create(Context context, Runnable onStateChange) {
        return new AppRTCAudioManager(context, onStateChange);
    }

    public void init() {
        if (initialized) {
            return;
        }
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        enterCommunicationMode();
        headset = audioManager.isWiredHeadsetOn();
        initialized = true;
        onStateChange.run();
    }

    public void close() {
        if (!initialized) {
            return;
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        restoreMode();
        initialized = false;
    }

    public void onResume() {
        if (initialized) {
            enterCommunicationMode();
        }
    }

    public void onPause() {
        if (initialized) {
            restoreMode();
        }
    }

    /** false: the mode now in force is not the communication mode entered, so the next onResume enters it anew. */
    public void setSavedAudioMode(boolean savedAudioMode) {
        this.savedAudioMode = savedAudioMode;
    }

    public void setAudioMode(int mode) {
        audioManager.setMode(mode);
    }

    public int getStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /** One step louder, from the loudest back to silent. */
    public void adjustStreamVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int next = getStreamVolume() >= max ? 0 : getStreamVolume() + 1;
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, next, AudioManager.FLAG_SHOW_UI);
    }

    public boolean isHeadset() {
        return headset;
    }

    public void setHeadset(boolean headset) {
        this.headset = headset;
        onStateChange.run();
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public boolean isMicrophoneMute() {
        return audioManager.isMicrophoneMute();
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    private void enterCommunicationMode() {
        if (!savedAudioMode) {
            savedMode = audioManager.getMode();
            savedAudioMode = true;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    private void restoreMode() {
        if (savedAudioMode) {
            audioManager.setMode(savedMode);
            savedAudioMode = false;
        }
    }
}
