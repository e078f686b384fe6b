package com.dorrira.th1000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.firebase.messaging.RemoteMessage;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.nEventType;
import kr.co.telviren.lib.Act_View.Act_Monitor;

/**
 * Starts the app the way Android would, under Robolectric (the app's host here): opens MainActivity
 * with the real AppMain and writes a screenshot of the screen to target/screenshot.png.
 * Not part of the test run: `mvn test -Dtest=Launcher#start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

	@Test
	public void start() throws Exception {
		screenshot(Robolectric.buildActivity(MainActivity.class).setup().get(), "target/screenshot.png");
	}

	private static void screenshot(Activity screen, String file) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}

	/**
	 * With the app in the background and a site for the recorder stand-in on 127.0.0.1:9000 (start it first), hands
	 * the push service a motion push on channel 2 of that site, prints its notification, opens it and writes the
	 * screen it shows to target/push.png. `mvn test -Dtest=Launcher#push`
	 */
	@Test
	public void push() throws Exception {
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		app.openDB();
		app.db.add("Recorder", "127.0.0.1", 9000, "admin", "1234", 0, 0, 0);
		Calendar c = Calendar.getInstance();
		Map<String, String> data = new HashMap<String, String>();
		String[] keys = { "yy", "mm", "dd", "hh", "mn", "ss", "ch", "event" };
		int[] values = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 2, nEventType.eMF_EVNT_MOTION };
		for (int i = 0; i < keys.length; i++)
			data.put(keys[i], String.valueOf(values[i]));
		data.put("addr", "127.0.0.1:9000|admin");
		Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage(data, "launcher"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		System.out.println("Notification: " + shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		ActivityController<Act_Monitor> monitor = Robolectric.buildActivity(Act_Monitor.class,
				shadowOf(main).getNextStartedActivity()).setup();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		screenshot(monitor.get(), "target/push.png");
		monitor.pause().stop().destroy();
	}
}
