/*
 * Wraps a ParseFile for Lua, and unwrap hands back the underlying file. getData and save each
 * build a CallbackTable from the Lua options table, start the SDK's background operation, and
 * report completion through the task dispatcher.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

public class File implements Wrapped {
	protected TaskDispatcher taskDispatcher;
	protected ParseFile parseFile;

	public File(TaskDispatcher taskDispatcher, ParseFile file) {
		this.taskDispatcher = taskDispatcher;
		this.parseFile = file;
	}

	@Override
    public java.lang.Object unwrap() {
        return parseFile;
    }

	public void cancel() {
		parseFile.cancel();
	}

	public String getName() {
		return parseFile.getName();
	}

	public String getUrl() {
		return parseFile.getUrl();
	}

	public void getData(LuaValueProxy options) {
		final CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseFile.getDataInBackground(new GetDataCallback() {
			@Override
				public void done(byte[] data, ParseException e) {
					// The downloaded bytes are wrapped in ByteArray before going to the callbacks,
					// together with any error.
					callbacks.callCallback(taskDispatcher, e, new ByteArray(data));
				}
		});
	}

	public void save(LuaValueProxy options) {
		final CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseFile.saveInBackground(new SaveCallback() {
			@Override
				public void done(ParseException e) {
					callbacks.callCallback(taskDispatcher, e);
				}
		});
	}
}
