/*
 * Wraps a ParseUser in the plugin's Object base class and reports whether that user is
 * authenticated.
 */
package plugin.parse;

import com.parse.ParseUser;

/**
 * Keeps a typed reference to the user next to the one stored by the base class.
 */
public class User extends Object {
	protected ParseUser parseUser;

	public User(TaskDispatcher taskDispatcher, ParseUser parseUser) {
		super(taskDispatcher, parseUser);
		// Assigned after super returns, so the field is still null while the base-class
		// constructor runs.
		this.parseUser = parseUser;
	}

	public boolean isAuthenticated() {
		return parseUser.isAuthenticated();
	}
}
