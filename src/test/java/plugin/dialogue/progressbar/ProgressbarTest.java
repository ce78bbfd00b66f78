/*
 * Calls setActivityIndicator twice with true and twice with false to check that repeats do no
 * harm. The two shows must leave one showing, non-cancelable AlertDialog whose view is a
 * ProgressBar, and the two hides dismiss it.
 */
package plugin.dialogue.progressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import br.com.draderex.tpnlibrary.LuaHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProgressbarTest extends LuaHarness {
	@Test
	public void setActivityIndicatorShowsAndDismissesOnce() {
		start("lib = require 'plugin.dialogue.progressbar' lib.setActivityIndicator(true) lib.setActivityIndicator(true)");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(shadowOf(dialog).getView() instanceof ProgressBar);
		// Counting shown dialogs catches any second dialog created by the repeated true call.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		lua("lib.setActivityIndicator(false) lib.setActivityIndicator(false)");
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(dialog).hasBeenDismissed());
	}
}
