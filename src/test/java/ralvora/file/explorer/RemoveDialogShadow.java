/*
 * Replaces Activity.removeDialog under Robolectric so that a managed dialog is dismissed before
 * the superclass forgets it. An id with no dialog is passed straight to the superclass.
 */
package ralvora.file.explorer;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host fix: Robolectric's removeDialog only forgets the dialog, while Android's also dismisses it,
 * which the app's Back and Ok handlers rely on.
 */
@Implements(Activity.class)
public class RemoveDialogShadow extends ShadowActivity {
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog d = getDialogById(id);
		if (d != null) { d.dismiss(); }
		super.removeDialog(id);
	}
}
