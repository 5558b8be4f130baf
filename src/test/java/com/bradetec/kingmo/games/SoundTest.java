/*
 * Robolectric tests of sound features: the home listen page, which records only while shown and
 * opens a browser page for a decoded code, and page 51, which plays a typed tag as audio and
 * decodes it back from the microphone. Microphone input is faked through ShadowAudioRecord with a
 * source fed from a byte array, paced at about real time. Every AudioRecord the app opens is
 * gathered in mics, so listening() can tell whether any of them is recording. decoded reaches the
 * listen fragment's helper by reflection and drives a lookup as if a code had been heard.
 */
package com.bradetec.kingmo.games;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.fragment.TingYiTingFragment;
import com.bradetec.kingmo.view.RippleLayout;
import com.bradetec.library.utils.ACache;
import com.dravemex.wallet.http.DravemexHttpGet;
import com.dravemex.wallet.http.onDravemexHttpSoundListenr;
import com.priberio.rsmit.RSMIT2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Listening for an audio code (home listen), and sending and receiving tags by sound (page 51). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundTest {

    private MallServer server;
    /** The microphones the app has read from. */
    private final Set<AudioRecord> mics = new CopyOnWriteArraySet<AudioRecord>();

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
        // Granted before any page opens, so the recording code finds the permission already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() {
        // Clears the shadow's source provider, so one test's microphone does not feed the next
        // test.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    @Test
    public void homeListenListensOnlyWhileThePageIsShown() throws Exception {
        // An empty buffer means the microphone only ever returns zeros, which is silence.
        microphone(new byte[0]);
        MainActivity main = Ui.main();
        // The toast count is taken first, so the final check sees only toasts raised by this
        // test's listening.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.iv_scan).performClick();
        // The scan icon opens a popup menu, and the application shadow hands back the latest popup
        // shown.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.settle(600);
        View item = Ui.text(menu.getContentView(), "听一听");
        // The label view may carry no click listener itself, so the loop walks up its parents to
        // the row that does.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Activity listen = Ui.current(main);
        assertNotNull(Ui.text(listen, "听一听"));
        // The page stores "1" under "ListenActivity" while shown; after the pause below it is "0".
        assertEquals("1", ACache.get(main).getAsString("ListenActivity"));

        // the first listen begins 4 s after the page opens; without its licence the engine decodes nothing
        Ui.settle(4500);
        assertTrue(listening());

        // a code handed in behind the licence check is looked up, and the listen page opens the tone's page
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = listen.getComponentName();
        Shadows.shadowOf((ActivityManager) listen.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        decoded(listen, "52017");
        Ui.settle(1000);
        Intent opened = Shadows.shadowOf(listen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        // The decoded code 52017 ends up as the last path segment of the opened url.
        assertEquals("http://m.mall.example/act/listen/52017", opened.getStringExtra("url"));

        // Pausing through Instrumentation runs the activity's onPause the way the system would.
        new android.app.Instrumentation().callActivityOnPause(listen);
        assertEquals("0", ACache.get(main).getAsString("ListenActivity"));
        assertFalse(listening());
        // Waiting past the 4 s start delay again shows that no later listen starts while the page
        // is paused.
        Ui.settle(4500);
        assertFalse(listening());
        // hearing nothing shows nothing
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void page51SendsATagBySoundAndShowsTheTagItHears() {
        Activity page = Ui.page(Ui.main(), 51);
        // Collects every byte any AudioTrack writes, in order, so the same sound can later be fed
        // to the microphone.
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        ((EditText) page.findViewById(R.id.et)).setText("65536");
        page.findViewById(R.id.send_centerImage).performClick();
        // Waits up to 10 s for the first sound to be written; the second click then stops sending.
        Ui.until(() -> played.size() > 0, 10000);
        page.findViewById(R.id.send_centerImage).performClick();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        assertFalse(((RippleLayout) page.findViewById(R.id.ripple_send)).isRippleAnimationRunning());
        assertTrue(played.size() > 0);

        TextView heard = (TextView) page.findViewById(R.id.text);
        // The played bytes become the microphone input, so the receiver hears exactly what the
        // sender played, followed by silence.
        microphone(played.toByteArray());
        page.findViewById(R.id.receive_centerImage).performClick();
        Ui.until(() -> heard.getText().length() > 0, 10000);
        assertEquals("65536", heard.getText().toString());
        page.findViewById(R.id.receive_centerImage).performClick();
        assertFalse(((RippleLayout) page.findViewById(R.id.ripple_receive)).isRippleAnimationRunning());
        // Stopping reception also clears the shown tag.
        assertEquals("", heard.getText().toString());
    }

    @Test
    public void page51RefusesAnEmptyTagOrANumberOutOfRange() {
        Activity page = Ui.page(Ui.main(), 51);
        EditText tag = (EditText) page.findViewById(R.id.et);
        RippleLayout send = (RippleLayout) page.findViewById(R.id.ripple_send);

        page.findViewById(R.id.send_centerImage).performClick();
        assertEquals("请输入tag", ShadowToast.getTextOfLatestToast());
        // Eleven digits are more than the page accepts: it shows the shorten toast and starts no
        // sending ripple.
        tag.setText("99999999999");
        page.findViewById(R.id.send_centerImage).performClick();
        assertEquals("超出数字范围，请缩减", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isRippleAnimationRunning());
    }

    /**
     * Hands a code to the listen page's tone lookup as the sound engine gives a decoded one (its licence check refuses,
     * so the engine itself decodes nothing): the lookup the page's helper makes, answering to that helper.
     */
    private static void decoded(Activity listen, final String code) throws Exception {
        // Precondition: the listen page hosts a TingYiTingFragment, otherwise helper stays null
        // and the field reads below fail.
        Object helper = null;
        for (Fragment f : ((FragmentActivity) listen).getSupportFragmentManager().getFragments()) {
            if (f instanceof TingYiTingFragment) {
                helper = field(f, "listenServiceDravemexHelper");
            }
        }
        // The new lookup copies the helper's APPID, SECRETKEY and URL, so it reaches the same
        // service as the page's own lookup.
        final DravemexHttpGet lookup = new DravemexHttpGet((String) field(helper, "APPID"), "listener",
                (String) field(helper, "SECRETKEY"), (String) field(helper, "URL"));
        // Replaces the private rsmitClient with an RSMIT2 whose receive_ID returns fixed JSON with
        // group 1, type 1 and the given id, as a decode of that code would.
        Field engine = DravemexHttpGet.class.getDeclaredField("rsmitClient");
        engine.setAccessible(true);
        engine.set(lookup, new RSMIT2() {
            @Override
            public String receive_ID() {
                return "{\"group\": \"1\", \"type\": \"1\", \"id\": \"" + code + "\"}";
            }
        });
        // Results go to the page's own helper, so the page reacts as it would to a real decode.
        lookup.setOnDravemexHttpSoundListenr((onDravemexHttpSoundListenr) helper);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                lookup.listenDravemexSoundHttpData();
            }
        });
        // join waits at most 10 s; if the lookup is still running after that, the test goes on
        // anyway.
        t.start();
        t.join(10000);
    }

    /**
     * Looks only at fields declared on the object's own class, not on its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A microphone that hears the given 16-bit PCM at 44100 Hz, as fast as it is spoken, then silence. */
    private void microphone(final byte[] pcm) {
        // A one-element array lets the anonymous source advance one read position, shared by byte
        // and short reads.
        final int[] at = {0};
        final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] into, int offset, int size, boolean blocking) {
                // A read of size bytes of 16-bit PCM is size / 2 samples.
                pace(size / 2);
                for (int i = 0; i < size; i++) {
                    // Past the end of pcm the source returns zeros, which is silence.
                    into[offset + i] = at[0] < pcm.length ? pcm[at[0]++] : 0;
                }
                return size;
            }

            @Override
            public int readInShortArray(short[] into, int offset, int size, boolean blocking) {
                pace(size);
                for (int i = 0; i < size; i++) {
                    // Two bytes make one little-endian sample: the low byte is masked to 0..255
                    // and the signed high byte is shifted left by 8, so bytes 0x34, 0x12 give
                    // 0x1234. With an odd length, the last byte is never read and silence follows.
                    into[offset + i] = at[0] + 1 < pcm.length ? (short) (pcm[at[0]++] & 0xFF | pcm[at[0]++] << 8) : 0;
                }
                return size;
            }
        };
        // Every AudioRecord the app opens gets this same source, so reads from several recorders
        // share one position in pcm.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                mics.add(record);
                return source;
            }
        });
    }

    private static void pace(int samples) {
        try {
            // 44100 samples a second is about 44 per millisecond, so a 4410-sample read sleeps 100
            // ms. Reads under 44 samples do not sleep.
            Thread.sleep(samples / 44);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the reading thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private boolean listening() {
        for (AudioRecord mic : mics) {
            // True as soon as any recorder the app has opened is recording.
            if (mic.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                return true;
            }
        }
        return false;
    }
}
