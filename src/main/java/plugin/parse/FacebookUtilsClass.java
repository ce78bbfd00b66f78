/*
 * Exposes Parse Facebook linking to Lua as a registered library with isLinked, link, unlink and
 * logIn. isLinked takes the user wrapper as its first argument. The other three functions read a
 * params table at argument 1, start a background ParseFacebookUtils call, and report the outcome
 * through a CallbackTable and the task dispatcher. link and logIn use the current Facebook access
 * token.
 */
package plugin.parse;

import com.facebook.AccessToken;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class FacebookUtilsClass implements PluginClass {
	private TaskDispatcher taskDispatcher;

	public FacebookUtilsClass(TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}

	/**
	 * The value must be a User wrapper; anything else fails the cast with ClassCastException.
	 */
	private static User getUserFromStack(LuaState L, int index) {
		return (User)L.toJavaObject(index, java.lang.Object.class);
	}

	/**
	 * Reads a field of the params table at argument 1 and pops it, leaving the stack as it was.
	 */
	private static User getUserFromParams(LuaState L, String field) {
		L.getField(1, field);
		User user = getUserFromStack(L, -1);
		L.pop(1);
		return user;
	}

	/**
	 * The user wrapper, not the raw ParseUser, is handed to the callbacks, along with any error.
	 */
	static public void doLink(final User user, final CallbackTable callbacks, final TaskDispatcher taskDispatcher) {
		AccessToken token = AccessToken.getCurrentAccessToken();
        ParseFacebookUtils.linkInBackground(user.parseUser, token, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                callbacks.callCallback(taskDispatcher, e, user);
            }
        });
	}

	static public void doUnlink(final User user, final CallbackTable callbacks, final TaskDispatcher taskDispatcher) {
		ParseFacebookUtils.unlinkInBackground(user.parseUser, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                callbacks.callCallback(taskDispatcher, e, user);
            }
        });
	}

	/**
	 * The callbacks receive the raw ParseUser from the login, along with any error.
	 */
	static public void doLogin(final CallbackTable callbacks, final TaskDispatcher taskDispatcher) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		ParseFacebookUtils.logInInBackground(token, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                callbacks.callCallback(taskDispatcher, e, user);
            }
		});

	}

	@Override
	public void PushClass(LuaState L) {
		// The functions are registered under plugin.parse.FacebookUtils. LuaLoader then stores
		// that table in the main library under getName().
		L.register("plugin.parse.FacebookUtils", new NamedJavaFunction[] {
			new IsLinkedFunction(),
			new LinkFunction(),
			new UnlinkFunction(),
			new LogInFunction()
		});
	}

	@Override
	public String getName() {
		return "FacebookUtils";
	}

	private class IsLinkedFunction implements NamedJavaFunction {
		@Override
		public String getName() { return "isLinked"; }

		@Override
		public int invoke(LuaState L) {
			// The user is argument 1 directly, not a field of a params table.
			ParseUser parse_user = getUserFromStack(L, 1).parseUser;
			L.pushBoolean(ParseFacebookUtils.isLinked(parse_user));
			return 1;
		}
	}

	private class LinkFunction implements NamedJavaFunction {
		@Override
		public String getName() { return "link"; }

		@Override
		public int invoke(LuaState L) {
			User user = getUserFromParams(L, "user");
			// Reads the callbacks field of the params table at argument 1.
			CallbackTable callbacks = CallbackTable.createFromField(L, 1, "callbacks");
			doLink(user, callbacks, taskDispatcher);
			return 0;
		}
	}

	private class UnlinkFunction implements NamedJavaFunction {
		@Override
		public String getName() { return "unlink"; }

		@Override
		public int invoke(LuaState L) {
			User user = getUserFromParams(L, "user");
			CallbackTable callbacks = CallbackTable.createFromField(L, 1, "callbacks");
			doUnlink(user, callbacks, taskDispatcher);
			return 0;
		}
	}

	private class LogInFunction implements NamedJavaFunction {
		@Override
		public String getName() { return "logIn"; }

		@Override
		public int invoke(LuaState L) {
			CallbackTable callbacks = CallbackTable.createFromField(L, 1, "callbacks");
			// logIn rejects a params table that has no usable callbacks.
			if(callbacks.isValid() == false)
				throw new IllegalArgumentException("Missing 'callbacks' field in params.");
			doLogin(callbacks, taskDispatcher);
			return 0;
		}
	}
}
