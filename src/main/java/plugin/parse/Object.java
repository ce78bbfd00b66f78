package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.DeleteCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/**
 * The Object class is wrapper for a ParseObject.
 * 
 * 
 * This class contains data which is synced with the Parse cloud.
 * Additional ParseObject-specific functionality includes:
 * <ul>
 * <li> Data loaded from the cloud on this object must be fetched by
 * calling #fetch().
 * <li> Any relationships between ParseObjects must be saved separately,
 * and in the right order (see #save()).
 * </ul>
 */

public class Object implements Wrapped {
	/**
	 * Wrapped ParseObject. unwrap() returns it and ObjectClass reads it directly when it builds
	 * lists for the batch calls.
	 */
	protected ParseObject parseObject;
	protected TaskDispatcher taskDispatcher;

	/**
	 * Creates an {@link Object} wrapping the given ParseObject
	 * @param obj the wrapped ParseObject
	 */

	public Object(TaskDispatcher taskDispatcher, ParseObject obj) {
		parseObject = obj;
		this.taskDispatcher = taskDispatcher;
	}

	/**
	 * Builds a new, unsaved ParseObject of the given class and wraps it.
	 */
	public Object(TaskDispatcher taskDispatcher, String className) {
		this(taskDispatcher, new ParseObject(className));
	}

	@Override
	public java.lang.Object unwrap() {
		return parseObject;
	}
	
	/**
	 * Returns the field/value pair in this ParseObject
	 * associated with this key. Special fields can also be
	 * queried, such as "objectId","createdAt", "updatedAt".
	 * @param key the key to get the value for
	 * @return the Lua representation of the value
	 */

	public java.lang.Object get(String key) {
		// Only these three keys go to dedicated getters; every other key, including unknown ones,
		// goes to parseObject.get and is returned as is.
		return key.equals("objectId") ? parseObject.getObjectId() :
				key.equals("createdAt") ? parseObject.getCreatedAt() :
					key.equals("updatedAt") ? parseObject.getUpdatedAt() :
						parseObject.get(key);
	}

	/**
	 * Adds a field/value pair to the ParseObject.
	 * @param key the field key
	 * @param value the field value
	 */

	public void set(String key, java.lang.Object value) {
		// Only "objectId" is special here. Its value is cast to String, so a non-string value
		// throws ClassCastException. Every other value is unwrapped from its plugin wrapper before
		// it is stored.
		if (key.equals("objectId")) {
			parseObject.setObjectId((String)value);
		} else {
			parseObject.put(key, Util.unWrapObject(value));
		}
	}
	
	/**
	 * Saves this object using the network
	 */
	public final void save() {
		save(null, null);
	}
	
	/**
	 * Saves this object using the network
	 * @param args must be nil or absent
	 */
	public final void save(java.lang.Object args) {
		save(args, null);
	}
	
	/**
	 * Saves this object using the network.
	 * Uses the CallbackTable's completed(Parse.Error)
	 * function to notify of successful save.
	 * @param args must be nil or absent
	 */

	public void save(java.lang.Object args, LuaValueProxy options) {

		// The callback table is built before args is checked, but a non-nil args still throws
		// before any save is started.
		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);
		
		if (args != null ) {
			throw new IllegalArgumentException("args argument must be nil");
		}

		// The save runs in the background. The callback receives the error (null on success) and
		// this wrapper, not the raw ParseObject.
		parseObject.saveInBackground(createSaveCallback(callbacks, this));

	}
	
	/**
	 * Saves this ParseObject and its entire object graph.
	 */
	public final void saveEventually() {
		saveEventually(null);
	}
	
	/**
	 * Saves this ParseObject and its entire object graph.
	 * Uses the CallbackTable's completed(Parse.Error)
	 * function to notify of successful save 
	 * or when the un-sent save can be sent.
	 */

	public void saveEventually(LuaValueProxy options) {

		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);

		// Uses the same callback shape as save, so Lua handlers can be shared between the two.
		parseObject.saveEventually(createSaveCallback(callbacks, this));

	}
	
	/**
	 * Pins this ParseObject to the local datastore in the background.
	 */
	public final void pin() {
		pin(null, null);
	}
	
	/**
	 * Pins this ParseObject to the local datastore
	 * with the given pin label in the background.
	 * @param name the pin name to use
	 */
	public final void pin(String name) {
		pin(name, null);
	}
	
	/**
	 * Pins this ParseObject to the local datastore
	 * with the given pin label. Uses the CallbackTable's
	 * completed(Parse.Error) function to notify of success.
	 * @param name the pin name to use
	 */
	
	public void pin(String name, LuaValueProxy options) {

		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);

		// One callback serves both branches. A null name uses the default pin rather than a label.
		SaveCallback saveCallback = createSaveCallback(callbacks, this);

		if (name == null) {
			parseObject.pinInBackground(saveCallback);
		} else {
			parseObject.pinInBackground(name, saveCallback);
		}

	}
	
	/**
	 * Pins this ParseObject to the local datastore synchronously.
	 * @throws ParseException on failure
	 */
	
	public void pinSync()
			throws com.parse.ParseException {
		pinSync(null);
	}
	
	/**
	 * Pins this ParseObject to the local datastore synchronously.
	 * @throws ParseException on failure
	 */
	
	public void pinSync(String name)
			throws com.parse.ParseException {
		// Blocks the caller, and a ParseException propagates unchanged to the caller.
		if (name == null) {
			parseObject.pin();
		} else {
			parseObject.pin(name);
		}
	}
	
	/**
	 * Unpins this ParseObject from the local datastore
	 * with the default pin name.
	 */

	public void unpin() {
		unpin(null, null);	
	}
	
	/**
	 * Unpins this ParseObject from the local datastore
	 * with the given pin name.
	 * @param name the pin name to use
	 */
	
	public void unpin(String name) {
		unpin(name, null);	
	}

	public void unpin(String name, LuaValueProxy options) {

		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);

		// Unpinning reports through a DeleteCallback but passes the same arguments as pin: the
		// error and this wrapper.
		DeleteCallback deleteCallback = createDeleteCallback(callbacks, this);

		if (name == null) {
			parseObject.unpinInBackground(deleteCallback);
		} else {
			parseObject.unpinInBackground(name, deleteCallback);
		}

	}

	/**
	 * Fetches the {@link Object} with the current data from the
	 * server. Requires this object to have already been
	 * saved to server.
	 */
	public final void fetch() {
		fetch(null);
	}
	
	/**
	 * Fetches the {@link Object} with the current data 
	 * asynchronously from the network.
	 * Requires this object to have already been saved
	 * to server.
	 * Uses the CallbackTable's
	 * completed(Parse.Object) function 
	 * to notify of successful fetch.
	 */

	public void fetch(LuaValueProxy options) {

		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);

		// Unlike save, the fetched object is delivered through Util.createGetCallback rather than
		// as this wrapper.
		parseObject.fetchInBackground(Util.createGetCallback(taskDispatcher, callbacks));

	}
	
	/**
	 * Fetches this object's data asynchronously
	 * from the local datastore.
	 */
	public final void fetchFromLocalDatastore() {
		fetchFromLocalDatastore(null);
	}
	
	/**
	 * Fetches this object's data asynchronously
	 * from the local datastore.
	 * Uses the CallbackTable's
	 * completed(Parse.Object) function 
	 * to notify of successful fetch.
	 */
	
	
	public void fetchFromLocalDatastore(LuaValueProxy options) {
		
		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);

		parseObject.fetchFromLocalDatastoreInBackground(Util.createGetCallback(taskDispatcher, callbacks));
	
	}

	/**
	 * Gets a Relation for the given key
	 * @param key the key to use
	 * @return the relation
	 */

	public Relation<ParseObject> relation(String key) {
		return new Relation<ParseObject>(taskDispatcher, parseObject.getRelation(key));
	}

	/**
	 * Deletes this object in the background.
	 */

	public void destroy() {
		// No callback is attached, so neither completion nor failure reaches Lua; use
		// destroy(options) to observe them.
		parseObject.deleteInBackground();
	}

	public void destroy(LuaValueProxy options) {

		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);

		parseObject.deleteInBackground(createDeleteCallback(callbacks,this));
	}

	/**
	 * Sets the {@link ACL} to be used for this ParseObject.
	 * @param acl the ACL to use.
	 */

	public void setACL(ACL acl) {
		// acl must be non-null, or reading its parseACL field throws NullPointerException.
		parseObject.setACL(acl.parseACL);
	}

	/**
	 * Returns the raw ParseACL, not the ACL wrapper that setACL takes.
	 */
	public ParseACL getACL() {
		return parseObject.getACL();
	}
	
	

	/**
	 * self is captured so that Lua receives the wrapper. The dispatcher is handed to callCallback
	 * together with the error.
	 */
	private SaveCallback createSaveCallback(final CallbackTable callbacks, final Object self) {
		return new SaveCallback() {

			@Override
			public void done(ParseException e) {
				callbacks.callCallback(taskDispatcher, e, self);
			}
		};
	}

	private DeleteCallback createDeleteCallback(final CallbackTable callbacks, final Object self) {
		return new DeleteCallback() {

			@Override
			public void done(ParseException e) {
				callbacks.callCallback(taskDispatcher, e, self);	
			}
		};
	}

	@Override
	public String toString() {
		// For example, a Role wrapping class "_Role" prints as "plugin.parse.Role[_Role]".
		return getClass().getName() + "[" + this.parseObject.getClassName() + "]";
	}

}
