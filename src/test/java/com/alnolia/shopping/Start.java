package com.alnolia.shopping;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the launcher activity against the replacement server, presses the keys given in
 * -Dkeys (UP, DOWN, LEFT, RIGHT, OK, BACK, MENU; comma separated; KEY*N presses it N times in quick
 * succession, as BACK*2 to leave home), and after each key writes a
 * screenshot of the top window to target/screens/ and prints the top activity and the texts on
 * screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Device device = new Device();
		device.boot();
		device.launch(CalvatixHomeAct.class);
		device.settle(8000);
		show(device, 0, "start");
		String keys = System.getProperty("keys", "");
		int n = 0;
		for (String key : keys.split(",")) {
			key = key.trim();
			if (key.isEmpty()) {
				continue;
			}
			int times = key.contains("*") ? Integer.parseInt(key.substring(key.indexOf('*') + 1)) : 1;
			key = key.replaceAll("\\*.*", "");
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + ("OK".equals(key) ? "DPAD_CENTER" : key.matches("UP|DOWN|LEFT|RIGHT") ? "DPAD_" + key : key));
			for (int i = 0; i < times && device.top() != null; i++) {
				device.press(code);
			}
			device.settle(3000);
			show(device, ++n, key);
		}
	}

	private static void show(Device device, int n, String key) throws Exception {
		Activity top = device.top();
		if (top == null) {
			System.out.println("== " + key + ": (the app has closed)  last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			return;
		}
		File file = new File("target/screens", String.format("%02d-%s.png", n, key));
		device.screenshot(file);
		System.out.println("== " + key + ": " + top.getClass().getSimpleName() + (device.dialog() != null ? " under a dialog" : "") + "  " + file);
		String services = "";
		for (android.app.Service service : device.services()) {
			services += " " + service.getClass().getSimpleName();
		}
		System.out.println("   services running:" + services);
		for (android.content.Intent intent : device.handedOutside()) {
			System.out.println("   started outside the app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
		}
		for (String text : device.texts()) {
			System.out.println("   " + text);
		}
	}
}
