/*
 * Tests the service package below the UI. AT runs one copy, move or delete job by itself, and run
 * polls until its mATb field is V.STOP with progress 100. TASK_E answers a listing request in the
 * calling thread. A destroyed service is checked to take no further tasks.
 */
package ralvora.file.explorer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ralvora.file.explorer.Host.file;
import static ralvora.file.explorer.Host.read;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import ralvora.file.explorer.Host;
import ralvora.file.explorer.UI.DATA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The service's file operations on a folder tree, and its listings. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
	private final String top = Host.STORAGE.getPath();

	@Before
	public void clean() { Host.clean(); }

	private static void run(int option, DATA data1, DATA data2) {
		// The constructor starts the job itself, so run only waits on the object's fields.
		AT at = new AT(option, data1, data2);
		Host.assertWait(() -> at.mATb == V.STOP);
		assertEquals(100, at.progress);
	}

	private static File in(String path) { return new File(Host.STORAGE, path); }

	@Test
	public void atCopiesMovesAndDeletesFolderTrees() throws IOException {
		file("tree/sub/f.txt", "deep");
		file("tree/g.txt", "top");
		in("dest").mkdir();
		run(V.TASKIN_E.COPY_INIT, new DATA(top, "tree"), new DATA(top, "copy"));
		assertEquals("deep", read(in("copy/sub/f.txt")));
		assertEquals("top", read(in("copy/g.txt")));
		assertEquals("deep", read(in("tree/sub/f.txt")));
		// The destination name "noname" keeps the source's name, so tree lands as dest/tree with
		// its subfolders.
		run(V.TASKIN_E.MOVE_INIT, new DATA(top, "tree"), new DATA(in("dest").getPath(), "noname"));
		assertEquals("deep", read(in("dest/tree/sub/f.txt")));
		assertFalse(in("tree").exists());
		run(V.TASKIN_E.DELETE_INIT, new DATA(top, "copy"), new DATA());
		assertFalse(in("copy").exists());
	}

	@Test
	public void destroyEndsTheLoop() {
		// create then destroy. A task set afterwards is never ended.
		ServiceController<service> c = Robolectric.buildService(service.class).create().destroy();
		Host.idleUntil(100, () -> false);
		c.get().SetTask(new Object[] { "0", new V().new TASKIN_M() });
		Host.idleUntil(300, () -> false);
		assertEquals(0, c.get().GetTaskSizeEND());
	}

	private static V.TASKIN_E list(String folder) {
		V.TASKIN_E in = new V().new TASKIN_E();
		in.folder = folder;
		// The reply is element 1 of the array that Task returns.
		return (V.TASKIN_E) new TASK_E(new String[0]).Task(new Object[] { "1", in })[1];
	}

	@Test
	public void taskEListsInNameOrderAndNamesTheFolderListed() throws IOException {
		file("b.txt", "");
		file("C/x.txt", "");
		file("a.txt", "");
		V.TASKIN_E reply = list("");
		// An empty folder lists the storage root, and the reply names V.SDCARD as the folder
		// listed.
		assertEquals(V.SDCARD, reply.folder);
		List<String> names = new ArrayList<String>();
		for (DATA d : reply.out.data) { names.add(d.namei); }
		// Entries sort ignoring case, so folder C comes after b.txt.
		assertEquals(List.of("a.txt", "b.txt", "C"), names);
		assertEquals(in("C/x.txt").getPath(), list(in("C").getPath()).out.data.get(0).path);
	}
}
