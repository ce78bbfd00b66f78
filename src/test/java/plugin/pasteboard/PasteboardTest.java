/*
 * setAllowedTypes sets the shared canPasteString and canPasteUrl flags from the names in the list,
 * accepting 'URL' and 'string' in any order, and nil clears both.
 */
package plugin.pasteboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.draderex.tpnlibrary.LuaHarness;

import org.junit.Test;

public class PasteboardTest extends LuaHarness {
	@Test
	public void setAllowedTypesSetsTheFlags() {
		start("lib = require 'plugin.pasteboard' lib.setAllowedTypes({'string'})");
		assertTrue(shared.canPasteString);
		assertFalse(shared.canPasteUrl);
		lua("lib.setAllowedTypes({'URL', 'string'})");
		assertTrue(shared.canPasteString && shared.canPasteUrl);
		lua("lib.setAllowedTypes(nil)");
		assertFalse(shared.canPasteString || shared.canPasteUrl);
	}
}
