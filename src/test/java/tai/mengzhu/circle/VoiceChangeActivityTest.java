/*
 * Drives the voice-change screen under Robolectric against a fake microphone whose samples are a
 * rising count, so every byte of a take can be predicted. setUp installs that source, clears the
 * activity's static audio track and starts a fresh activity. Each test taps the record button, the
 * effect list or the save button, then waits for the screen's background work and checks the pcm
 * file, the shared track, the WAV bytes or the toast. The held and waiting flags let a test freeze
 * the recorder inside a read, to hit the moment a take is stopped but not yet loaded.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yemfno.hhinag.iss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import tai.mengzhu.circle.activty.VoiceChangeActivity;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangeActivityTest {
    /**
     * Kept so that a test can drive the lifecycle past resume, as the mid-take exit test does.
     */
    private ActivityController<VoiceChangeActivity> controller;
    private VoiceChangeActivity activity;
    /**
     * Written by the source provider whenever the activity builds an AudioRecord and polled by the
     * test's waits; volatile so those waits see the write.
     */
    private volatile AudioRecord microphone;
    /** While held, the microphone's next read waits; waiting tells that it does. */
    private volatile boolean held, waiting;

    @Before
    public void setUp() {
        // A microphone: a rising count of samples, delivered in real time at 11025 Hz.
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            // Lives in the one source that setUp creates, so the count runs on across reads and
            // recorders but restarts at 0 in each test; past 32767 it wraps to -32768, as the
            // short counter in the pcm check does.
            short next;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // Spins in 5 ms naps and raises waiting, so a test can tell that the recording
                    // thread is parked here rather than merely slow.
                    while (held) {
                        waiting = true;
                        Thread.sleep(5);
                    }
                    // Paces delivery in real time: a read of 2048 samples sleeps 2048 * 1000 /
                    // 11025 = 185 ms, so a take's length follows the wall clock.
                    Thread.sleep(size * 1000L / 11025);
                } catch (InterruptedException e) {
                    // An interrupted read delivers nothing and leaves the count where it was.
                    return 0;
                }
                for (int i = 0; i < size; i++) data[offset + i] = next++;
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            return source;
        });
        // The track is static and so outlives an activity; without this, one left by an earlier
        // test could satisfy the track checks or break the null assertion.
        ReflectionHelpers.setStaticField(VoiceChangeActivity.class, "audioTrack", null);
        controller = Robolectric.buildActivity(VoiceChangeActivity.class).setup();
        activity = controller.get();
    }

    private void grant() {
        // Granting up front keeps the permission dialog away; the dialog test skips this call on
        // purpose.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String recordText() {
        return ((TextView) activity.findViewById(R.id.ib_record)).getText().toString();
    }

    /** Records a take of about half a second; returns the pcm file once the screen has loaded it. */
    private File recordTake() throws Exception {
        activity.findViewById(R.id.ib_record).performClick();
        TestSupport.await(() -> "结束录音".equals(recordText()));
        File folder = new File(App.getInstance().getPcmDir());
        // More than 8000 bytes is more than 4000 samples, about 0.36 s at 11025 Hz, so the take is
        // well under way before it is stopped.
        TestSupport.await(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() > 8000);
        File pcm = folder.listFiles()[0];
        activity.findViewById(R.id.ib_record).performClick();
        TestSupport.idle();
        assertEquals("开始录音", recordText());
        // The screen holds the take as shorts, so a 9000-byte file loads as 4500 of them; equal
        // lengths show the load happened after the file was complete.
        TestSupport.await(() -> {
            short[] loaded = ReflectionHelpers.getField(activity, "audioData");
            return loaded != null && loaded.length > 0 && loaded.length == pcm.length() / 2;
        });
        return pcm;
    }

    private static AudioTrack track() {
        return ReflectionHelpers.getStaticField(VoiceChangeActivity.class, "audioTrack");
    }

    @Test
    public void recordsMicrophoneSamplesAsPcm() throws Exception {
        grant();
        File pcm = recordTake();
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(pcm.toPath())).order(ByteOrder.BIG_ENDIAN);
        // Every sample must equal its index, so a dropped, repeated or reordered read fails here.
        for (short i = 0; samples.hasRemaining(); i++) assertEquals(i, samples.getShort());
        // AudioRecord.release() leaves the state uninitialized, so this shows the recorder was
        // released once the take ended.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
    }

    @Test
    public void leavingMidTakeEndsItAndReleasesTheMicrophone() throws Exception {
        grant();
        activity.findViewById(R.id.ib_record).performClick();
        TestSupport.await(() -> microphone != null);
        // Ends the activity while the recorder is still reading; the wait then proves destruction
        // alone releases it.
        controller.pause().stop().destroy();
        TestSupport.await(() -> microphone.getState() == AudioRecord.STATE_UNINITIALIZED);
    }

    @Test
    public void anEffectTappedWhileTheTakeStillClosesIsRefused() throws Exception {
        grant();
        activity.findViewById(R.id.ib_record).performClick();
        TestSupport.await(() -> microphone != null);
        // Freezes the recording thread in its next read, so stopping cannot finish closing the
        // take and the audio data stays unloaded.
        held = true;
        TestSupport.await(() -> waiting);
        activity.findViewById(R.id.ib_record).performClick();
        TestSupport.idle();
        // The label already reads as idle although no take is loaded, which is the window this
        // test targets.
        assertEquals("开始录音", recordText());
        TestSupport.tapItem(activity.findViewById(R.id.recycler_voice), 1);
        assertEquals("您还没有录音，请先录音", ShadowToast.getTextOfLatestToast());
        // Releasing the read lets the take close and load, so the test leaves no thread blocked.
        held = false;
        TestSupport.await(() -> ReflectionHelpers.getField(activity, "audioData") != null);
    }

    @Test
    public void eachEffectPlaysTheTakeAtItsRate() throws Exception {
        grant();
        recordTake();
        RecyclerView effects = activity.findViewById(R.id.recycler_voice);
        // One rate per list position; position 0 plays at the recording rate, and positions 2 and
        // 6 share 6050.
        int[] rates = {11025, 22050, 6050, 41000, 8500, 30000, 6050, 5000};
        for (int position = 0; position < rates.length; position++) {
            TestSupport.tapItem(effects, position);
            int rate = rates[position];
            // Each tap must swap in a track at that position's rate and start it, and the tapped
            // item alone must show as selected.
            TestSupport.await(() -> track() != null && track().getSampleRate() == rate
                    && track().getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
            assertTrue(effects.findViewHolderForAdapterPosition(position).itemView.isSelected());
        }
    }

    @Test
    public void savesTheTakeAsWavAtTheChosenRate() throws Exception {
        grant();
        File pcm = recordTake();
        // Position 1 plays at 22050 in the table above, the rate the header must carry.
        TestSupport.tapItem(activity.findViewById(R.id.recycler_voice), 1);
        activity.findViewById(R.id.save).performClick();
        TestSupport.idle();

        File wav = new File(App.getInstance().getSavePath()).listFiles()[0];
        assertTrue(wav.getName().endsWith(".wav"));
        byte[] samples = Files.readAllBytes(pcm.toPath());
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", ascii(bytes, 0));
        // The RIFF size counts everything after its own 8 bytes: 44 header bytes minus 8, plus the
        // data.
        assertEquals(36 + samples.length, header.getInt(4));
        assertEquals("WAVEfmt ", ascii(bytes, 8) + ascii(bytes, 12));
        // A PCM fmt chunk of 16 bytes: format 1, one channel, 22050 Hz.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(22050, header.getInt(24));
        // Byte rate = 22050 samples * 1 channel * 2 bytes = 44100; block align is those 2 bytes
        // per frame.
        assertEquals(44100, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", ascii(bytes, 36));
        assertEquals(samples.length, header.getInt(40));
        assertEquals(44 + samples.length, bytes.length);
        // The take is big-endian, the WAV data little-endian: each sample's two bytes swap.
        for (int i = 0; i < samples.length; i += 2) {
            assertEquals(samples[i], bytes[44 + i + 1]);
            assertEquals(samples[i + 1], bytes[44 + i]);
        }

        // Saving finishes the screen, unlike the refused save in the no-take test.
        TestSupport.assertSavedAndStored(wav);
        assertTrue(activity.isFinishing());
    }

    private static String ascii(byte[] bytes, int at) {
        // Decodes the four tag bytes at the given offset; the WAV tags are plain ASCII.
        return new String(bytes, at, 4);
    }

    @Test
    public void withoutPermissionsTheDialogLeadsToTheRequestAndTheTake() throws Exception {
        activity.findViewById(R.id.ib_record).performClick();
        TestSupport.idle();
        String dialog = TestSupport.dialogText();
        assertTrue(dialog, dialog.contains("取消|") && dialog.contains("去授权|"));
        TestSupport.clickDialogText("去授权");

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen asks for storage management first and audio second; assertArrayEquals also
        // checks that order.
        assertArrayEquals(new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);
        // The grant goes to the shadow before the callback, so the screen's own permission check
        // passes when it retries; 0 in the results is PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        TestSupport.await(() -> "结束录音".equals(recordText()));
        // Stops the take so that no recorder is left running past the test.
        activity.findViewById(R.id.ib_record).performClick();
        TestSupport.idle();
    }

    @Test
    public void withoutATakeEffectsAndSaveOnlyTellTheUser() {
        grant();
        // Position 3 would play at 41000, but with no take the screen only shows the toast, and
        // the null track shows nothing was played.
        TestSupport.tapItem(activity.findViewById(R.id.recycler_voice), 3);
        assertEquals("您还没有录音，请先录音", ShadowToast.getTextOfLatestToast());
        assertNull(track());
        // Clears the latest toast, so the next check proves the save button raised its own.
        ShadowToast.reset();
        activity.findViewById(R.id.save).performClick();
        TestSupport.idle();
        assertEquals("您还没有录音，请先录音", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(App.getInstance().getSavePath()).listFiles().length);
        assertFalse(activity.isFinishing());
    }
}
