package com.alnolia.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the TV box under Robolectric: starts activities and services as the system would
 * (a back stack), lets time pass on the main looper while the app's threads work, draws frames,
 * creates the surfaces of SurfaceViews, plays any stream (MediaPlayer gets a one-minute media for
 * every source), delivers D-pad keys to the top window, and reads what the screen shows.
 */
public class Device {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final Set<SurfaceHolder> created = new HashSet<SurfaceHolder>();
	private final List<Intent> outside = new ArrayList<Intent>();
	private final Application app = RuntimeEnvironment.getApplication();
	private int steps;
	private View focused;

	public Device() {
		// A TV box has no touch screen: its windows start out of touch mode (D-pad focus shows).
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 100);
			}
		});
		// The box's storage has room (about 3.9 GB free in each place; Robolectric reports none).
		for (File dir : new File[] { app.getFilesDir(), app.getCacheDir(), app.getExternalCacheDir(), Environment.getExternalStorageDirectory() }) {
			ShadowStatFs.registerStats(dir, 2000000, 1000000, 1000000);
		}
	}

	/** Sends the boot broadcast, as the box does when it starts. */
	public void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(100);
	}

	/** Starts the launcher activity, as the home screen of the box does. */
	public <T extends Activity> T launch(Class<T> cls) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, cls);
		return cls.cast(open(intent));
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
			// The window's traversals give its SurfaceViews their surfaces, from the first one on.
			final View decor = controller.get().getWindow().getDecorView();
			decor.getViewTreeObserver().addOnPreDrawListener(() -> {
				surfaces(decor);
				return true;
			});
			controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			stack.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets ms of time pass, in steps of 50 ms, while the app's threads run for real. */
	public void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			step();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		step();
	}

	/** Lets time pass until the condition holds, at most ms of device time and of real time. */
	public boolean settleUntil(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The server answers in real time: a slow machine gets ms of real time too.
		long end = System.currentTimeMillis() + ms;
		for (long t = 0; t < ms || System.currentTimeMillis() < end; t += 50) {
			settle(50);
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (app.getPackageManager().resolveActivity(next, 0) != null) {
				open(next);
			} else {
				// no activity of the app answers: the box hands it on, as a package to its installer
				outside.add(next);
			}
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			startService(next);
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume();
			}
		}
		if (!stack.isEmpty()) {
			View root = window();
			focus(root);
			if (steps++ % 10 == 0) {
				frame(root);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			ComponentName cn = intent.getComponent();
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
			ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			services.add(controller);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The intents handed outside the app since the last call. */
	public List<Intent> handedOutside() {
		List<Intent> list = new ArrayList<Intent>(outside);
		outside.clear();
		return list;
	}

	public List<Service> services() {
		List<Service> list = new ArrayList<Service>();
		for (ServiceController<? extends Service> s : services) {
			list.add(s.get());
		}
		return list;
	}

	/** Gives the input focus to the top window and takes it from the one before, as the window manager does. */
	private void focus(View root) {
		if (root != focused && root.getViewRootImpl() != null) {
			if (focused != null && focused.getViewRootImpl() != null) {
				focused.getViewRootImpl().windowFocusChanged(false);
			}
			root.getViewRootImpl().windowFocusChanged(true);
			focused = root;
		}
	}

	/** Creates the surface of every shown SurfaceView, once, as the window manager does at a traversal. */
	private void surfaces(View v) {
		if (v instanceof SurfaceView && v.isShown()) {
			SurfaceView sv = (SurfaceView) v;
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
			if (created.add(holder)) {
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, 0, sv.getWidth(), sv.getHeight());
				}
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				surfaces(g.getChildAt(i));
			}
		}
	}

	/** The top window: the last shown dialog, else the top activity's. */
	public View window() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Draws one frame of the top window and returns it. */
	public Bitmap frame(View root) {
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// a frame carries the time it is drawn at, so running animations move on
		org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Presses a key on the remote: down and up, delivered to the top window, then 300 ms pass. */
	public void press(int keyCode) {
		View root = window();
		long now = SystemClock.uptimeMillis();
		root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		shadowOf(Looper.getMainLooper()).idle();
		root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
		settle(300);
	}

	/** The texts shown in the top window, then the last toast's. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(window(), texts);
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			texts.add("toast: " + toast);
		}
		return texts;
	}

	private void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	/** Writes a PNG of the top window. */
	public void screenshot(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		frame(window()).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
