/*
 * Starts the app through Host rather than asserting anything. It waits for the first listing, then
 * prints the storage path, MainActivity's text, and each row's name and detail separated by four
 * spaces. Host.stop ends the app's threads afterwards.
 */
package ralvora.file.explorer;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start with Robolectric as the host: prints the start screen's text and the rows that
 * Explorer drew for the storage folder given by -Dstorage=DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Host host = new Host().start();
		host.waitListed();
		System.out.println("storage: " + Host.STORAGE);
		System.out.println(Host.text(host.main.get().getWindow().getDecorView(), R.id.text1_main));
		LinearLayout rows = host.rows();
		for (int x = 0; x < rows.getChildCount(); x++) {
			View row = rows.getChildAt(x);
			System.out.println(Host.text(row, R.id.itemtext1) + "    " + Host.text(row, R.id.itemtext2));
		}
		host.stop();
	}
}
