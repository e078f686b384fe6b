/*
 * Exercises live view's media paths on the local recorder through Robolectric shadows with native
 * graphics. A listener captures audio written to AudioTrack, an AudioRecord source feeds the
 * microphone, and surface() hands the screen a canvas that records drawn texts. Files from capture
 * and recording are checked in two ways: through the toast or dialog that names the path, and
 * through the _data value of the last MediaStore insert, which mediaStore() reads. Tests set
 * preferences with set() before open() so the screen starts with them, and remove static shadow
 * hooks in finally.
 */
package kr.co.telviren.lib.Act_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;

import com.dorrira.th1000.R;

import kr.co.telviren.lib.lib_Scr_Mode;
import recorder.Recorder;

/** Live view's sound, talkback, capture, recording and POS text with the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMediaTest extends LiveCase {

	/**
	 * The host's MediaStore refuses the file path (_data) that the app hands it, as a phone with scoped storage
	 * does; a phone that grants the app's legacy storage accepts it. It is set aside, so the app's requests are only
	 * kept (mediaStore()).
	 */
	@Before
	public void keepMediaStoreRequests() {
		// A null provider for the MediaStore authority leaves ShadowContentResolver recording
		// inserts without handling them.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
	}

	private String mediaStore() {
		List<ShadowContentResolver.InsertStatement> l = shadowOf(m.getContentResolver()).getInsertStatements();
		// Only the last insert is read, which is the one from the action just performed.
		ContentValues v = l.get(l.size() - 1).getContentValues();
		return v.getAsString(MediaStore.MediaColumns.DATA);
	}

	private void set(String key) {
		// commit() writes at once, so the setting is in place before the screen reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, true).commit();
	}

	/** Plays the display's part: the screen's surface is made and draws into a bitmap; drawn texts are kept. */
	private List<String> surface() {
		// A copy-on-write list lets the test iterate over the texts while drawing keeps adding to
		// them.
		List<String> texts = new CopyOnWriteArrayList<String>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, method, args) -> method.getName().startsWith("lockCanvas") ? canvas : null);
		screen.surfaceCreated(holder);
		// Set by hand after surfaceCreated so drawing goes through this holder.
		screen.mSurfaceHolder = holder;
		return texts;
	}

	@Test
	public void soundOfTheChannelPlaysThroughTheAudioTrack() throws Exception {
		set("USE_AUDIO");
		AtomicInteger samples = new AtomicInteger(), peak = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener l = (AudioTrack track, byte[] pcm, AudioFormat f) -> {
			// Samples are 16-bit little-endian. For example, bytes 0xB8 then 0x0B join to 0x0BB8,
			// which is 3000. The short cast keeps the sign of negative samples.
			for (int i = 0; i + 1 < pcm.length; i += 2, samples.incrementAndGet())
				peak.accumulateAndGet(Math.abs((short) (pcm[i] & 0xff | pcm[i + 1] << 8)), Math::max);
		};
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			open(true);
			waitFor(() -> samples.get() >= 8000);
			// the recorder's tone of amplitude 3000, through G.711
			assertTrue(peak.get() > 2800 && peak.get() < 3200);
		} finally {
			// The listener is static on the shadow, so it is removed even when the test fails.
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}

	@Test
	public void talkbackSendsTheMicrophoneToTheRecorder() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// Fills every request in full with a fixed byte pattern (i * 37), so reads never
				// come back short.
				for (int i = off; i < off + len; i++)
					b[i] = (byte) (i * 37);
				return len;
			}
		});
		try {
			open(false);
			tap(R.id.live_func_talkback);
			// The first tap starts talkback. The recorder must report it on and have received 3200
			// bytes before the second tap ends it.
			waitFor(() -> recorder.talkOn && recorder.talkBytes >= 3200);
			tap(R.id.live_func_talkback);
			waitFor(() -> !recorder.talkOn);
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void captureWritesThePictureToAPng() throws Exception {
		// a one-channel recorder, whose one-channel view shows all its channels
		recorder.stop();
		recorder = new Recorder(0, "admin", "1234", 1, false);
		port = recorder.start();
		open(true);
		surface();
		TextView clock = m.findViewById(R.id.Txt_GlobalTime);
		// A decoded picture and a clock text containing a colon must both be present before
		// capturing.
		waitFor(() -> screen.mView[0].mImage != null && clock.getText().toString().contains(":"));
		tap(R.id.live_func_scr_capture);
		waitFor(() -> toast() != null);
		// The toast reads "[CH1]Capture(OK)", then a line break, then the file path.
		String shown = toast(), path = shown.substring(shown.indexOf('\n') + 1);
		assertTrue(shown, shown.startsWith("[CH1]Capture(OK)"));
		assertEquals(path, mediaStore());
		BufferedImage png = ImageIO.read(new File(path));
		// channel 1's sub stream picture, tinted blue
		assertEquals(176 * 144, png.getWidth() * png.getHeight());
		// A point inside the 176 x 144 picture; the blue tint shows as blue exceeding red by more
		// than 60.
		Color c = new Color(png.getRGB(150, 70));
		assertTrue(c.getBlue() > c.getRed() + 60);
	}

	@Test
	public void recordingWritesAnMp4ThatOpens() throws Exception {
		open(true);
		tap(R.id.btn_rec);
		// 1.5 s of real time lets frames reach the recording before it stops.
		Thread.sleep(1500);
		// the layout stays while recording
		tap(R.id.func_4screen);
		assertEquals(m.getString(R.string.msg_inuse_rec), toast());
		assertEquals(lib_Scr_Mode.SCR1, screen.mScrMode);
		tap(R.id.btn_rec);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(dialog).getMessage().toString();
		// The path runs from the first '/' of the message to the end of ".mp4".
		File mp4 = new File(msg.substring(msg.indexOf('/'), msg.indexOf(".mp4") + 4));
		assertEquals(mp4.getPath(), mediaStore());
		// jcodec must decode a frame from the file for the recording to pass as an MP4 that opens.
		assertTrue(FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame() != null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing OK starts a viewer for the recording with a content URI from the app's own
		// provider.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(view.getData().toString().startsWith("content://com.dorrira.th1000.provider/"));
	}

	@Test
	public void posTextIsDrawnOnTheOneChannelView() throws Exception {
		set("USE_POS_DISPLAY");
		open(true);
		List<String> drawn = surface();
		tap(R.id.togg_osd);
		// Waits for a POS line for channel 1 to be drawn, with text such as "CH1 123456 ITEM 2 x
		// 15.00" per the pattern.
		waitFor(() -> drawn.stream().anyMatch(t -> t.matches("CH1 \\d{6} ITEM \\d x \\d+\\.00")));
	}
}
