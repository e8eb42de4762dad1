/*
 * Builds the Robolectric environment the app's tests run in. Static helpers point external storage
 * at one folder, register MIME types, and write, read or delete files there. An instance holds the
 * controllers for the service, MainActivity and Explorer. start waits on the main looper until
 * MainActivity asks for Explorer, then builds Explorer from that intent. idleUntil drives the main
 * looper by hand, because the app posts to it from background threads; stop ends those threads
 * after a test.
 */
package ralvora.file.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import ralvora.file.explorer.service.service;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start under Robolectric: storage, the bound service, MainActivity and the
 * Explorer that MainActivity asks for. Everything else is the app's own code.
 */
public class Host {
	/** One fixed folder: V reads external storage once, when it loads. */
	public static final File STORAGE = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();

	/**
	 * The same instance is handed to bindService through the shadow, so the activities bind to
	 * this object and tests can call it directly.
	 */
	public service service;
	public ActivityController<MainActivity> main;
	public ActivityController<Explorer> explorer;
	public Intent explorerIntent;

	/**
	 * Called by both clean and startMain. It registers the mappings on the MimeTypeMap singleton
	 * every time it runs.
	 */
	public static void storage() {
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		// The device's own extension table, which Robolectric leaves empty.
		String[][] types = { { "txt", "text/plain" }, { "jpg", "image/jpeg" }, { "mp3", "audio/mpeg" }, { "mp4", "video/mp4" } };
		for (String[] t : types) { shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(t[0], t[1]); }
	}

	/** Points storage at STORAGE and empties it. */
	public static void clean() {
		storage();
		// storage() has created STORAGE first, so listFiles returns an array rather than null.
		for (File f : STORAGE.listFiles()) { delete(f); }
	}

	/**
	 * Deletes children before their folder, because File.delete fails on a folder that is not
	 * empty. A failed delete is ignored.
	 */
	static void delete(File f) {
		if (f.isDirectory()) { for (File c : f.listFiles()) { delete(c); } }
		f.delete();
	}

	public static File file(String path, String text) throws IOException {
		File f = new File(STORAGE, path);
		// Creates missing parent folders, so a path such as "docs/in.txt" works. FileWriter writes
		// in the platform's default charset.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
		return f;
	}

	public static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath())); }

	/** Starts the app as its user does and opens the Explorer that MainActivity asks for. */
	public Host start() {
		startMain();
		// MainActivity starts Explorer only after its own work is posted back, so the looper is
		// pumped until a started intent is queued.
		assertWait(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		explorerIntent = shadowOf(main.get()).getNextStartedActivity();
		// Moves MainActivity to the background, as launching Explorer does on a device.
		main.pause().stop();
		explorer = Robolectric.buildActivity(Explorer.class, explorerIntent).setup();
		return this;
	}

	public void startMain() {
		storage();
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(service.class).create().get();
		// Makes bindService from any component of the app connect to this service's binder instead
		// of Robolectric's default null binding.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.class), service.onBind(null));
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	public LinearLayout rows() {
		return (LinearLayout) explorer.get().findViewById(R.id.pilinear1);
	}

	/** Waits until the listing is drawn: rows shown and the refresh image back. */
	public void waitListed() {
		assertWait(() -> rows() != null && rows().getChildCount() > 0
				&& explorer.get().findViewById(R.id.pimage2).getVisibility() == View.VISIBLE);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main looper a task at a time until the condition holds; the app's loops run on their
	 * own threads and post to it.
	 */
	public static boolean idleUntil(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// When the looper is idle it sleeps briefly so background threads can post. Otherwise
			// it runs exactly one task, so the condition is checked between tasks.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				try { Thread.sleep(2); } catch (InterruptedException e) {}
			} else { shadowOf(Looper.getMainLooper()).runOneTask(); }
			if (condition.getAsBoolean()) { return true; }
		}
		return false;
	}

	public static void assertWait(BooleanSupplier condition) {
		// 15 seconds, long enough for a listing or a job to end on a slow host.
		if (!idleUntil(15000, condition)) { throw new AssertionError("timed out"); }
	}

	/** Ends the app's loops. */
	public void stop() {
		// Explorer is paused only while it is still running. An activity that is already finishing
		// is left alone.
		if (explorer != null && !explorer.get().isFinishing()) { explorer.pause(); }
		if (service != null) { service.cancel(99); }
	}
}
