/*
 * Tests the UI package's parts directly, without starting an activity: MachineE's transitions,
 * Valid's checks, the Utils helpers and DATA's fields. State numbers are compared as the plain
 * ints the machine sets. Storage is emptied before each test, so Valid and DATA see only the files
 * a test makes.
 */
package ralvora.file.explorer.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralvora.file.explorer.Host.file;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralvora.file.explorer.Host;
import ralvora.file.explorer.service.V;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The rules that the Explorer's jobs rest on: its state machine, checks, helpers and entries. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * MachineE is an inner class, so it needs a MACHINE instance. JUnit gives each test a fresh
	 * machine.
	 */
	private MACHINE.MachineE machine = new MACHINE().new MachineE();

	@Before
	public void clean() { Host.clean(); }

	/**
	 * Resets to STATE_INIT, then applies each option in turn and returns the final state. For
	 * example, steps(1, 2, 1) gives 89.
	 */
	private int steps(int... options) {
		machine.state = MACHINE.MachineE.STATE_INIT;
		for (int option : options) { machine.changeState(option); }
		return machine.state;
	}

	@Test
	public void progressStatesLeaveOnlyOnOption1() {
		// Each path ends in a state that option 99 leaves unchanged and option 1 returns to
		// STATE_INIT.
		int[][] toProgress = { { 1, 1, 1 }, { 1, 2, 1 }, { 1, 3, 1, 1 }, { 1, 4, 1 } };
		int[] progress = { 81, 89, 98, 105 };
		for (int x = 0; x < progress.length; x++) {
			assertEquals(progress[x], steps(toProgress[x]));
			machine.changeState(99);
			assertEquals(progress[x], machine.state);
			machine.changeState(1);
			assertEquals(MACHINE.MachineE.STATE_INIT, machine.state);
		}
	}

	@Test
	public void backLeavesMenuAndDialogs() {
		// Option 99 from any of these states returns to STATE_INIT. State 112 ignores a further
		// option 1, and 99 then 2 from the start stays at STATE_INIT.
		int[][] toDialog = { { 1 }, { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 3, 1 }, { 1, 4 }, { 1, 5 } };
		int[] dialog = { 64, 80, 88, 96, 97, 104, 112 };
		for (int x = 0; x < dialog.length; x++) {
			assertEquals(dialog[x], steps(toDialog[x]));
			machine.changeState(99);
			assertEquals(MACHINE.MachineE.STATE_INIT, machine.state);
		}
		assertEquals(112, steps(1, 5, 1));
		assertEquals(MACHINE.MachineE.STATE_INIT, steps(99, 2));
	}

	@Test
	public void validBlankName() {
		assertEquals("Blank name", Valid.COPY(new DATA(), new DATA(Host.STORAGE.getPath(), "")).msg);
		assertEquals("Blank name", Valid.RENAME(new DATA(), new DATA(Host.STORAGE.getPath(), "")).msg);
		assertEquals("Blank name", Valid.DELETE(new DATA()).msg);
		// MOVE with empty DATA is refused, but its message is not checked.
		assertFalse(Valid.MOVE(new DATA(), new DATA()).valid);
	}

	@Test
	public void validExists() throws IOException {
		String top = Host.STORAGE.getPath(), dest = new File(Host.STORAGE, "dest").getPath();
		file("a.txt", "x");
		file("dest/b.txt", "x");
		DATA a = new DATA(top, "a.txt");
		assertEquals("File already exists", Valid.COPY(a, new DATA(dest, "b.txt")).msg);
		// The same name in another folder is accepted for COPY.
		assertTrue(Valid.COPY(a, new DATA(dest, "a.txt")).valid);
		// The destination name "noname" means the source keeps its own name. Moving into its own
		// folder therefore reports a clash.
		assertEquals("File already exists", Valid.MOVE(a, new DATA(top, "noname")).msg);
		assertTrue(Valid.MOVE(a, new DATA(dest, "noname")).valid);
		assertEquals("File already exists", Valid.RENAME(a, new DATA(dest, "a.txt")).msg);
		// b.txt exists only in dest, so renaming within top passes and gives the message
		// "Renamed".
		assertEquals("Renamed", Valid.RENAME(a, new DATA(top, "b.txt")).msg);
		assertTrue(Valid.DELETE(a).valid);
		assertEquals("File does not exist", Valid.DELETE(new DATA(top, "gone.txt")).msg);
	}

	@Test
	public void orderlistSortsIgnoringCase() {
		// Sorting ignores case and keeps input order between equal names, so "A", given before
		// "a", stays first. A null array gives an empty one.
		assertArrayEquals(new String[] { "A", "a", "b", "c" }, Utils.orderlist(new String[] { "b", "A", "c", "a" }));
		assertArrayEquals(new String[0], Utils.orderlist(null));
	}

	@Test
	public void sizeFileMbKbBlank() {
		// The figures fit decimal units that are cut rather than rounded. 1234567 / 1000000 =
		// 1.234 shows as 01.23, and 5678 / 1000 = 5.678 as 05.67. Nine bytes gives an empty
		// string.
		assertEquals("01.23 Mb", Utils.getSizeFile(1234567));
		assertEquals("05.67 Kb", Utils.getSizeFile(5678));
		assertEquals("", Utils.getSizeFile(9));
	}

	@Test
	public void parentFolderStopsAtStorage() {
		String sub = new File(Host.STORAGE, "docs").getPath();
		// Going up stops at the storage root: the parent of a top-level folder is V.SDCARD, and
		// the parent of V.SDCARD is "".
		assertEquals(V.SDCARD, Utils.getParentFolder(sub));
		assertEquals("", Utils.getParentFolder(V.SDCARD));
		assertTrue(Utils.isRoot(V.SDCARD) && Utils.isRoot(""));
		assertFalse(Utils.isRoot(sub));
	}

	@Test
	public void dataTypeNameAndAlias() throws IOException {
		file("a.b.txt", "0123");
		file("x.zzz", "");
		new File(Host.STORAGE, "d.ir").mkdir();
		DATA f = new DATA(V.SDCARD, "a.b.txt");
		assertEquals(new File(Host.STORAGE, "a.b.txt").getPath(), f.path);
		// The name ends at the last dot, so "a.b.txt" gives name "a.b" and extension "txt". The
		// size is the 4 bytes of "0123".
		assertEquals(List.of("a.b", "txt", "text/plain", 4), List.of(f.name, f.ext, f.type, f.size));
		DATA d = new DATA(V.SDCARD, "d.ir");
		// A folder keeps a dotted name whole, with an empty extension, type DIR and size 0.
		assertEquals(List.of("d.ir", "", "DIR", 0), List.of(d.name, d.ext, d.type, d.size));
		assertEquals("UNKNOW", new DATA(V.SDCARD, "x.zzz").type);
		file("notes", "");
		DATA n = new DATA(V.SDCARD, "notes");
		assertEquals(List.of("notes", "", "UNKNOW"), List.of(n.name, n.ext, n.type));
		// An empty name gives the alias "Internal Memory". A file's alias stays empty.
		assertEquals("Internal Memory", new DATA(V.SDCARD, "").alias);
		assertEquals("", f.alias);
	}
}
