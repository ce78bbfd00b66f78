/*
 * Extends the Object wrapper for installations, keeping a typed reference to the same
 * ParseInstallation for installation-only calls.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.ParseInstallation;

public class Installation extends Object {
	protected ParseInstallation parseInstallation;

	public Installation(TaskDispatcher taskDispatcher, ParseInstallation parseInstallation) {
		super(taskDispatcher, parseInstallation);
		this.parseInstallation = parseInstallation;
	}

	public String getInstallationId() {
		return parseInstallation.getInstallationId();
	}

	@Override
	public void fetch(LuaValueProxy options) {
		CallbackTable callbacks = CallbackTable.createFromProxy(options);
		// Fetches through the typed installation reference, and the result goes to the callbacks
		// through Util.createGetCallback.
		parseInstallation.fetchInBackground(Util.createGetCallback(taskDispatcher, callbacks));
	}
}
