/*
 * Captures microphone audio on its own thread and passes each full block to the listener.
 * startCapture and stopCapture bracket one session; calling startCapture again while a session
 * runs does nothing.
 */
package kr.co.telviren.lib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Records the microphone for two-way audio: 16-bit mono PCM at 8000 Hz, in 320-byte blocks. */
public class lib_AudioEncoder {
	private static final int SAMPLE_RATE = 8000;
	private static final int BLOCK = 320;

	private final Encoder_Listener mListener;
	private AudioRecord mRecord;
	private Thread mThread;
	private volatile boolean mRun;

	public lib_AudioEncoder(Encoder_Listener listener) {
		mListener = listener;
	}

	public void startCapture() {
		if (mThread != null)
			return;
		int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BLOCK * 8));
		mRecord.startRecording();
		mRun = true;
		final AudioRecord record = mRecord;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				for (long blocks = 1; mRun; blocks++) {
					byte[] pcm = new byte[BLOCK];
					int n = 0;
					// read may return fewer bytes than asked, so this loops until the block is
					// full or capture stops. A negative result ends the thread.
					while (mRun && n < BLOCK) {
						int r = record.read(pcm, n, BLOCK - n);
						if (r < 0)
							return;
						n += r;
					}
					// A partial block left when capture stops is dropped.
					if (n == BLOCK)
						mListener.onEncoded(pcm, BLOCK);
					// a block is 20 ms of sound: never run ahead of the clock, whatever read() does
					long ahead = start + blocks * BLOCK * 500 / SAMPLE_RATE - System.currentTimeMillis();
					if (ahead > 0)
						try {
							Thread.sleep(ahead);
						} catch (InterruptedException e) {
							return;
						}
				}
			}
		}, "AudioCapture");
		mThread.start();
	}

	public void stopCapture() {
		mRun = false;
		if (mThread != null) {
			try {
				// Waits up to a second for the thread before stopping and releasing the recorder
				// it reads from.
				mThread.join(1000);
			} catch (InterruptedException e) {
			}
			mThread = null;
		}
		if (mRecord != null) {
			mRecord.stop();
			mRecord.release();
			mRecord = null;
		}
	}
}
