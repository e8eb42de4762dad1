/*
 * Drives each of the explorer's jobs through the views, as a user would. Each test seeds the
 * storage folder through Host, starts the app, then clicks rows, menu entries, dialog buttons and
 * the strip under the list. It then checks the rows, toasts and files that result. The helpers
 * wait with assertWait or idleUntil, because listings and jobs finish on other threads and post to
 * the main looper. @Before empties storage and @After stops the app's loops, so no test sees
 * another's files or threads.
 */
package ralvora.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvora.file.explorer.Host.assertWait;
import static ralvora.file.explorer.Host.file;
import static ralvora.file.explorer.Host.read;
import static ralvora.file.explorer.Host.text;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralvora.file.explorer.service.V;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** One test a job, driven through the views as the user drives the app. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh Host and fresh
	 * controllers.
	 */
	private Host host = new Host();

	@Before
	public void clean() { Host.clean(); }

	@After
	public void stop() { host.stop(); }

	private void open() {
		host.start();
		host.waitListed();
	}

	/**
	 * Row labels drop the extension, so "b.txt" shows as "b".
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		LinearLayout rows = host.rows();
		for (int x = 0; x < rows.getChildCount(); x++) { names.add(text(rows.getChildAt(x), R.id.itemtext1)); }
		return names;
	}

	private View row(String name) {
		// The index is looked up again after the wait, because the list can redraw between the two
		// calls.
		assertWait(() -> names().contains(name));
		return host.rows().getChildAt(names().indexOf(name));
	}

	private void tapRow(String name) { row(name).findViewById(R.id.itemrelative1).performClick(); }

	private void waitRows(String... names) {
		// Waits until the rows match exactly and the strip's bar is gone. On timeout, assertEquals
		// reports the expected and the shown lists rather than a bare "timed out".
		if (!Host.idleUntil(15000, () -> names().equals(List.of(names)) && strip(R.id.barbar1) == null)) { assertEquals(List.of(names), names()); }
	}

	private Dialog dialog(int id) {
		// The latest dialog must be showing and must hold the view, since an earlier dialog can
		// still be the latest one while the next is pending.
		assertWait(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Row's button, then the menu entry. */
	private void menu(String name, String entry) {
		row(name).findViewById(R.id.itembutton1).performClick();
		LinearLayout entries = (LinearLayout) dialog(R.id.menulinear1).findViewById(R.id.menulinear1);
		for (int x = 0; x < entries.getChildCount(); x++) {
			// Clicks every entry whose label matches. With no match nothing is clicked, and the
			// test fails at its next wait.
			if (text(entries.getChildAt(x), R.id.item2text1).equals(entry)) { entries.getChildAt(x).findViewById(R.id.item2relative1).performClick(); }
		}
	}

	private View strip(int id) {
		View strip = host.explorer.get().findViewById(R.id.plinear4);
		// Gives null while the strip is hidden, so callers can wait for it to appear.
		return strip.getVisibility() == View.VISIBLE ? strip.findViewById(id) : null;
	}

	private void toast(String text) {
		assertWait(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Sends both halves of a key press, since Android finishes Back handling on key up.
	 */
	private static void key(Dialog d, int keyCode) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private void pressBack() {
		host.explorer.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.explorer.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Menu, Move or Copy: the strip asks its question, then the user browses into a folder. */
	private void browseTo(String item, String entry, String question, String folder, String firstRow) {
		menu(item, entry);
		assertWait(() -> strip(R.id.oktext1) != null);
		assertEquals(question, text(strip(R.id.oktext1), R.id.oktext1));
		tapRow(folder);
		waitRows(firstRow);
	}

	/** "Copy as" / "Rename as": types the name, then Ok or Enter. */
	private void nameAs(String title, String shown, String typed, boolean enter) {
		Dialog d = dialog(R.id.ok2edit1);
		assertEquals(title, text(d.getWindow().getDecorView(), R.id.ok2text1));
		EditText e = (EditText) d.findViewById(R.id.ok2edit1);
		assertEquals(shown, e.getText().toString());
		e.setText(typed);
		// Enter sends only the key-down event. Ok clicks the dialog's second button.
		if (enter) { e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); }
		else { d.findViewById(R.id.ok2relative2).performClick(); }
	}

	@Test
	public void start() {
		host.startMain();
		assertWait(() -> shadowOf(host.main.get()).peekNextStartedActivity() != null);
		assertEquals("Ready!", text(host.main.get().getWindow().getDecorView(), R.id.text1_main));
		Intent intent = shadowOf(host.main.get()).getNextStartedActivity();
		assertEquals(Explorer.class.getName(), intent.getComponent().getClassName());
		assertEquals("xx", intent.getStringExtra("id"));
		assertTrue(new File(V.FOLDER_DATA).isDirectory() && new File(V.FOLDER_ERROR).isDirectory() && new File(V.FOLDER_TEST).isDirectory());
		// Pumps for another half second to confirm that no second Explorer is started.
		Host.idleUntil(500, () -> shadowOf(host.main.get()).peekNextStartedActivity() != null);
		assertNull(shadowOf(host.main.get()).getNextStartedActivity());
	}

	@Test
	public void listStorage() throws IOException {
		file("b.txt", "0123456789012");
		new File(Host.STORAGE, "c").mkdir();
		file("A.jpg", "");
		// 30 files with an unregistered extension push the total to 34 rows: A, b, c, the app's
		// own folder and z0 to z29.
		for (int x = 0; x < 30; x++) { file("z" + x + ".zzz", ""); }
		host.start();
		// During the first listing the strip's bar shows, pimage1 is visible and the refresh image
		// is hidden.
		assertWait(() -> strip(R.id.barbar1) != null);
		assertEquals(View.VISIBLE, host.explorer.get().findViewById(R.id.pimage1).getVisibility());
		assertEquals(View.INVISIBLE, host.explorer.get().findViewById(R.id.pimage2).getVisibility());
		host.waitListed();
		// Names sort ignoring case, so "A" comes before "b". The app's own data folder is listed
		// like any other folder.
		assertEquals(List.of("A", "b", "c", "ralvora.file.explorer"), names().subList(0, 4));
		assertEquals(34, names().size());
		// 13 bytes is 0.013 Kb and shows as 00.01.
		assertEquals("text/plain - 00.01 Kb", text(row("b"), R.id.itemtext2));
		assertEquals("DIR - ", text(row("c"), R.id.itemtext2));
		assertEquals("UNKNOW - ", text(row("z0"), R.id.itemtext2));
		assertNotNull(((ImageView) row("A").findViewById(R.id.itemimage1)).getDrawable());
		View tab = ((LinearLayout) host.explorer.get().findViewById(R.id.plinear1)).getChildAt(0);
		assertEquals("Explorer", text(tab, R.id.tabtext1));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tablayout1).getVisibility());
	}

	@Test
	public void browse() throws IOException {
		file("docs/in.txt", "x");
		open();
		tapRow("docs");
		waitRows("in");
	}

	@Test
	public void openFile() throws IOException {
		File notes = file("notes.txt", "x");
		file("odd.zzz", "x");
		open();
		tapRow("notes");
		// The opening intent uses ACTION_VIEW with a file Uri, and its type comes from the
		// extension table that Host registers.
		Intent i = shadowOf(host.explorer.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.fromFile(notes), i.getData());
		assertEquals("text/plain", i.getType());
		tapRow("odd");
		// An extension missing from the table still opens, with a null type.
		assertNull(shadowOf(host.explorer.get()).getNextStartedActivity().getType());
	}

	@Test
	public void back() throws IOException {
		file("docs/in.txt", "x");
		open();
		tapRow("docs");
		waitRows("in");
		// The first Back returns from docs to the top folder. The second finishes Explorer.
		pressBack();
		row("docs");
		pressBack();
		assertTrue(host.explorer.get().isFinishing());
		// On restart MainActivity finishes and unbinds from the service.
		host.main.restart().start().resume();
		assertTrue(host.main.get().isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		Host.idleUntil(100, () -> false);
		// After unbinding, the service still takes a task: it ends it and holds a task size of 1.
		host.service.SetTask(new Object[] { "0", new V().new TASKIN_M() });
		Host.idleUntil(500, () -> host.service.GetTaskSizeEND() > 0);
		assertEquals(1, host.service.GetTaskSize());
	}

	@Test
	public void refresh() throws IOException {
		open();
		// The file is made after the first listing, so it shows only after the refresh image is
		// clicked.
		file("new.txt", "x");
		host.explorer.get().findViewById(R.id.pimage2).performClick();
		row("new");
	}

	@Test
	public void itemMenu() throws IOException {
		file("a.txt", "x");
		open();
		row("a").findViewById(R.id.itembutton1).performClick();
		Dialog d = dialog(R.id.menulinear1);
		LinearLayout entries = (LinearLayout) d.findViewById(R.id.menulinear1);
		List<String> shown = new ArrayList<String>();
		for (int x = 0; x < entries.getChildCount(); x++) {
			shown.add(text(entries.getChildAt(x), R.id.item2text1));
			assertNotNull(((ImageView) entries.getChildAt(x).findViewById(R.id.item2image1)).getDrawable());
		}
		// The entries and their order are fixed, and each entry has an icon.
		assertEquals(List.of("Delete", "Move", "Copy", "Rename", "Details"), shown);
		key(d, KeyEvent.KEYCODE_BACK);
		assertFalse(d.isShowing());
	}

	@Test
	public void delete() throws IOException {
		File tree = file("tree/sub/f.txt", "x").getParentFile().getParentFile();
		File gone = file("gone.txt", "x");
		open();
		menu("tree", "Delete");
		Dialog d = dialog(R.id.oktext1);
		assertEquals("Delete?", text(d.getWindow().getDecorView(), R.id.oktext1));
		d.findViewById(R.id.okrelative2).performClick();
		toast("The file has been deleted");
		assertFalse(tree.exists());
		// Only gone and the app's folder are left.
		waitRows("gone", "ralvora.file.explorer");
		// Removing the file outside the app makes the Delete check fail. Its toast is asserted
		// without a wait, and the dialog stays open.
		gone.delete();
		menu("gone", "Delete");
		dialog(R.id.oktext1).findViewById(R.id.okrelative2).performClick();
		assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void move() throws IOException {
		file("m.txt", "moved");
		file("dest/inside.txt", "x");
		file("full/m.txt", "x");
		file("gone/g.txt", "x");
		open();
		// full already holds m.txt, so the strip's Ok is refused.
		browseTo("m", "Move", "Move here?", "full", "m");
		strip(R.id.okrelative2).performClick();
		toast("File already exists");
		// Back returns to the top folder while the strip stays, so the user can browse to another
		// folder.
		pressBack();
		tapRow("gone");
		waitRows("g");
		// The target folder vanishes after it is listed, so the move fails and the source keeps
		// its content.
		Host.delete(new File(Host.STORAGE, "gone"));
		strip(R.id.okrelative2).performClick();
		toast("The file could not be moved");
		assertEquals("moved", read(new File(Host.STORAGE, "m.txt")));
		pressBack();
		browseTo("m", "Move", "Move here?", "dest", "inside");
		assertEquals("Move here?", text(strip(R.id.oktext1), R.id.oktext1));
		strip(R.id.okrelative2).performClick();
		toast("The file has been moved");
		waitRows("inside", "m");
		assertEquals("moved", read(new File(Host.STORAGE, "dest/m.txt")));
		assertFalse(new File(Host.STORAGE, "m.txt").exists());
		pressBack();
		// Moving full into itself fails and leaves its file untouched.
		browseTo("full", "Move", "Move here?", "full", "m");
		strip(R.id.okrelative2).performClick();
		toast("The file could not be moved");
		assertEquals("x", read(new File(Host.STORAGE, "full/m.txt")));
	}

	@Test
	public void moveCancel() throws IOException {
		file("m.txt", "x");
		file("docs/in.txt", "x");
		open();
		browseTo("m", "Move", "Move here?", "docs", "in");
		// okrelative3 ends the move and hides the strip without changing any file.
		strip(R.id.okrelative3).performClick();
		assertWait(() -> host.explorer.get().findViewById(R.id.plinear4).getVisibility() == View.GONE);
	}

	@Test
	public void copy() throws IOException {
		file("c.txt", "copied");
		file("tree/sub/f.txt", "deep");
		file("dest/inside.txt", "x");
		file("notes", "n");
		open();
		browseTo("c", "Copy", "Copy here?", "dest", "inside");
		strip(R.id.okrelative2).performClick();
		// The typed name keeps the source's extension, so "inside" becomes inside.txt and
		// collides. "d" becomes d.txt.
		nameAs("Copy as", "c", "inside", false);
		toast("File already exists");
		nameAs("Copy as", "inside", "d", false);
		toast("The file has been copied");
		waitRows("d", "inside");
		assertEquals("copied", read(new File(Host.STORAGE, "dest/d.txt")));
		assertEquals("copied", read(new File(Host.STORAGE, "c.txt")));
		pressBack();
		menu("tree", "Copy");
		assertWait(() -> strip(R.id.okrelative2) != null);
		strip(R.id.okrelative2).performClick();
		// A blank name entered with Enter is refused with a toast, and the dialog shows again with
		// the blank field.
		nameAs("Copy as", "tree", "", true);
		toast("Blank name");
		nameAs("Copy as", "", "tree2", true);
		toast("The file has been copied");
		row("tree2");
		assertEquals("deep", read(new File(Host.STORAGE, "tree2/sub/f.txt")));
		// A file with no extension is copied under exactly the typed name.
		menu("notes", "Copy");
		assertWait(() -> strip(R.id.okrelative2) != null);
		strip(R.id.okrelative2).performClick();
		nameAs("Copy as", "notes", "n2", true);
		row("n2");
		assertEquals("n", read(new File(Host.STORAGE, "n2")));
	}

	@Test
	public void rename() throws IOException {
		file("r.txt", "renamed");
		file("s.txt", "x");
		file("notes", "n");
		open();
		menu("r", "Rename");
		// "s" with the kept extension is s.txt, which exists.
		nameAs("Rename as", "r", "s", true);
		toast("File already exists");
		nameAs("Rename as", "s", "t", true);
		toast("The file was renamed");
		// The rows sort ignoring case: notes, the app's folder, s, t.
		waitRows("notes", "ralvora.file.explorer", "s", "t");
		assertEquals("renamed", read(new File(Host.STORAGE, "t.txt")));
		menu("notes", "Rename");
		nameAs("Rename as", "notes", "memo", false);
		waitRows("memo", "ralvora.file.explorer", "s", "t");
		assertEquals("n", read(new File(Host.STORAGE, "memo")));
		menu("t", "Rename");
		nameAs("Rename as", "t", "", false);
		toast("Blank name");
		// A blank rename is refused before any file changes, so no ".txt" is created.
		assertTrue(new File(Host.STORAGE, "t.txt").exists() && !new File(Host.STORAGE, ".txt").exists());
	}

	@Test
	public void details() throws IOException {
		file("docs/d.txt", "0123456789012");
		open();
		tapRow("docs");
		menu("d", "Details");
		Dialog d = dialog(R.id.dettext4b);
		View v = d.getWindow().getDecorView();
		assertNotNull(((ImageView) d.findViewById(R.id.detimage1)).getDrawable());
		// Path shows the folder that holds the file, not the file's own path. Size is 13 bytes as
		// 00.01 Kb.
		assertEquals(List.of("Name", "d", "Type", "text/plain", "Size", "00.01 Kb", "Path", new File(Host.STORAGE, "docs").getPath()),
				List.of(text(v, R.id.dettext1a), text(v, R.id.dettext1b), text(v, R.id.dettext2a), text(v, R.id.dettext2b),
						text(v, R.id.dettext3a), text(v, R.id.dettext3b), text(v, R.id.dettext4a), text(v, R.id.dettext4b)));
		key(d, KeyEvent.KEYCODE_BACK);
		assertFalse(d.isShowing());
	}

	@Test
	public void rotate() throws IOException {
		file("docs/in.txt", "x");
		open();
		tapRow("docs");
		waitRows("in");
		file("docs/late.txt", "x");
		// After recreate, the listing is restored without reading the disk again: late.txt stays
		// hidden for 300 ms and appears only on refresh.
		host.explorer.recreate();
		waitRows("in");
		Host.idleUntil(300, () -> false);
		assertEquals(List.of("in"), names());
		View tab = ((LinearLayout) host.explorer.get().findViewById(R.id.plinear1)).getChildAt(0);
		assertEquals("Explorer", text(tab, R.id.tabtext1));
		host.explorer.get().findViewById(R.id.pimage2).performClick();
		waitRows("in", "late");
	}

	@Test
	public void crashLog() throws Exception {
		List<Throwable> handed = new ArrayList<Throwable>();
		// Installed before the app starts, so the handler the app sets keeps this one as the
		// previous handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		open();
		Thread t = new Thread(() -> { throw new IllegalStateException("crash-log-check"); });
		t.start();
		t.join();
		String log = read(new File(V.FOLDER_ERROR, "error.txt"));
		// The app's handler writes the exception and its stack into error.txt.
		assertTrue(log.contains("IllegalStateException: crash-log-check") && log.contains("at "));
		// Then the handler that was there before, which on a device ends the process.
		assertEquals(1, handed.size());
	}

	@Test
	public void adBanner() {
		open();
		// The layout inflates AdView from the ads package.
		assertTrue(host.explorer.get().findViewById(R.id.adView) instanceof AdView);
	}
}
