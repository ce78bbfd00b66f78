package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

/**
 * A PushNotification allows you to send notifications via a 
 * channel system using an installation's "channel" field.
 * 
 *
 *<br/>
 *<b>Static Methods:</b>
 *<ul>
 *<li>subscribe</li>
 *<li>unsubscribe</li>
 *</ul>
 */
public class PushNotificationClass implements PluginClass {

	private TaskDispatcher taskDispatcher;
	
	public PushNotificationClass(TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}
	
	/**
	 * Subscribe the current device to push notifications with
	 * the specified channel. More precisely, set the
	 * <code>channel</code> property for the installation associated
	 * with the device to the specified channel.
	 * @param channel the channel name
	 *
	 *
	 *        <div class="codeblock">
	 *        Parse.Push.subscribe('RushHour');
	 *        </div>
	 */

	private class SubscribeFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			// The channel must be a string. The options table is argument 2.
			String channel = L.checkString(1);
			final CallbackTable callbacks =
					CallbackTable.createFromStack(L, 2);
			ParsePush.subscribeInBackground(channel, new SaveCallback() {

				@Override
				public void done(ParseException e) {
					// Only the error is reported; subscribing has no result value.
					callbacks.callCallback(taskDispatcher, e);					
				}

			});	

			// Nothing is returned to Lua; the outcome arrives only through the callback.
			return 0;

		}

		@Override
		public String getName() {
			return "subscribe";
		}
	}

	/**
	 * Unsubscribe the current device to push notifications with
	 * specified channelName. More precisely, set the
	 * <code>channel</code> property for the installation associated
	 * with the device to exclude the specified channel.
	 * @param channel the channel name
	 */

	private class UnsubscribeFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			String channel = L.checkString(1);
			final CallbackTable callbacks =
					CallbackTable.createFromStack(L, 2);

			ParsePush.unsubscribeInBackground(channel, new SaveCallback() {

				@Override
				public void done(ParseException e) {
					// Mirrors subscribe: only the error is passed to Lua.
					callbacks.callCallback(taskDispatcher, e);
				}
				
			});
			return 0;
		}

		@Override
		public String getName() {
			return "unsubscribe";
		}
	}

	@Override
	public void PushClass(LuaState L) {
		// Both functions live in the one module "plugin.parse.Push".
		L.register(
				"plugin.parse.Push",
				new NamedJavaFunction[] {
						new SubscribeFunction(),
						new UnsubscribeFunction()
				});

	}

	@Override
	public String getName() {
		return "Push";
	}

}
