/*
 * Tests the camera filters, the camera switch, the mute and speaker controls, and the screenshot,
 * on the ready view and during a video chat. Each test signs up or starts a chat with the
 * CallJobTest helpers, taps a control, and polls with waitFor until the effect shows. Filters are
 * judged by reading, through reflection, the last frame that the local renderer drew and sampling
 * one V byte. The unfiltered test camera shows V at 200, and the gray filter brings it to the
 * neutral value 128.
 */
package com.zalleria.alozh;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalleria.alozh.manager.CacheManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.AloRtcVideoFrame;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VideoJobsTest extends CallJobTest {

    /** The V plane of the frame the local renderer shows last (YV12: luma, then V, then U). */
    private static int shownV(MainActivity main) {
        // Reflection reads the renderer's private last frame. It is null until the first frame is
        // drawn, so shownV gives -1 then and the waits keep polling.
        AloRtcVideoFrame frame = ReflectionHelpers.getField(main.localRenderCallback, "frame");
        // In YV12 the luma plane takes width*height bytes, so the V plane starts at that index; a
        // 4x2 frame's first V byte is at index 8. The mask turns Java's signed byte into 0..255.
        return frame == null ? -1 : frame.data()[frame.width * frame.height] & 0xff;
    }

    private static void pickFilter(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.video_filter_list);
        // The filter strip binds its items only after layout, so the holder may be missing right
        // after the strip opens; the test waits for it rather than failing.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // job 17
    @Test
    public void grayFilterTurnsTheCameraGray() throws Exception {
        MainActivity main = signUpMan("filterer");
        // Checks that the unfiltered frame is at 200 first, so the later change to 128 shows the
        // filter's work and not a frame that was never drawn.
        assertTrue(waitFor(() -> shownV(main) == 200));
        main.getReadyView().findViewById(R.id.ready_filter).performClick();
        assertTrue(shown(main.findViewById(android.R.id.content), R.id.video_effect_container));
        pickFilter(main, 1);
        // The tolerance of 1 allows for rounding in the filter's arithmetic around 128.
        assertTrue(waitFor(() -> Math.abs(shownV(main) - 128) <= 1));
    }

    // job 17: a filter made in the background (mystery) and its restoration after the camera restarts
    @Test
    public void backgroundFilterOutlivesACameraSwitch() throws Exception {
        MainActivity main = signUpMan("mystic");
        main.getReadyView().findViewById(R.id.ready_filter).performClick();
        pickFilter(main, 5);
        // The value must be at least 0, so a frame was drawn, and differ from the unfiltered 200,
        // so the filter changed it.
        assertTrue(waitFor(() -> shownV(main) >= 0 && shownV(main) != 200));
        int filtered = shownV(main);
        main.getReadyView().findViewById(R.id.changecamera).performClick();
        // The switch button is disabled while the camera restarts and enabled again once it is
        // done, as the call test below also checks.
        assertTrue(waitFor(() -> main.getReadyView().findViewById(R.id.changecamera).isEnabled()));
        assertFalse(main.peerConnectionClient.useFrontFacingCamera);
        // The same V value after the restart shows that the filter was applied again to the new
        // camera's frames.
        assertTrue(waitFor(() -> shownV(main) == filtered));
    }

    // job 17: the filter strip turns photo chat off on the ready view
    @Test
    public void filtersTurnPhotoChatOff() throws Exception {
        MainActivity main = signUp("photographer");
        assertTrue(CacheManager.GetSharedPreference().getIsPhotoChat());
        main.getReadyView().findViewById(R.id.ready_filter).performClick();
        assertFalse(CacheManager.GetSharedPreference().getIsPhotoChat());
    }

    // job 18
    @Test
    public void cameraMuteAndSpeakerDuringACall() throws Exception {
        CallPeer partner = partner("listener");
        MainActivity main = videoChat("speaker", partner);
        View meeting = meeting(main);
        meeting.findViewById(R.id.changecamera).performClick();
        assertFalse(meeting.findViewById(R.id.changecamera).isEnabled());
        // The button comes back once the switch is over; the camera has then moved off the front.
        assertTrue(waitFor(() -> meeting.findViewById(R.id.changecamera).isEnabled()));
        assertFalse(main.peerConnectionClient.useFrontFacingCamera);

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        meeting.findViewById(R.id.voicesetting).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(main.getString(R.string.discover_mikeoff_toast), ShadowToast.getTextOfLatestToast());
        meeting.findViewById(R.id.voicesetting).performClick();
        assertFalse(audio.isMicrophoneMute());

        int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        meeting.findViewById(R.id.volumesetting).performClick();
        // The speaker button steps the voice-call volume by one and wraps past the maximum. With
        // volume 2 and maximum 5 it becomes 3, and with volume 5 it becomes 6 % 6 = 0.
        assertEquals((volume + 1) % (audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + 1),
                audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    // job 19
    @Test
    public void screenshotIsSaved() throws Exception {
        CallPeer partner = partner("model");
        MainActivity main = videoChat("snapper", partner);
        File shot = new File(Environment.getExternalStorageDirectory(), "testfolder/captured.jpg");
        // Any file left by an earlier run is removed first; otherwise it could pass the length
        // check without a new capture. A missing file has length 0.
        shot.delete();
        meeting(main).findViewById(R.id.screenshot).performClick();
        assertEquals(main.getString(R.string.discover_screetshot_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(shot.length() > 0);
    }
}
