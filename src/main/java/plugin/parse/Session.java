/*
 * Wraps a ParseSession in the plugin's Object base class, which keeps the dispatcher and the
 * session.
 */
package plugin.parse;

import com.parse.ParseSession;

public class Session extends Object {
	public Session(TaskDispatcher taskDispatcher, ParseSession parseSession) {
		super(taskDispatcher, parseSession);
	}
}
