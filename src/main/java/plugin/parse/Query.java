package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Query defines criteria for retreiving {@link Object}s
 * from the cloud. Different types of conditions can be
 * applied to limit the result set to a more focused subset of objects.
 * To retrieve all objects which match one or more queries, you can
 * use the OR function from the Query class function to
 * construct a new Query object.
 *
 * <p>Query also lets you retrieve an {@link Object} based on its
 * objectId, and to retrieve the first Object which matches a query.</p>
 *
 */

public class Query <T extends ParseObject> implements QueryBase {
	/**
	 * Every builder method changes this query in place and returns this, so a chain of calls
	 * builds up one shared ParseQuery.
	 */
	protected ParseQuery<T> parseQuery;
	private TaskDispatcher taskDispatcher;

	/**
	 * Creates a new query
	 * @param className The object class name for the query.
	 * 
	 */

	public Query(TaskDispatcher taskDispatcher, String className) {
		// Delegates to the other constructor with a fresh query for the given class name.
		this(taskDispatcher, new ParseQuery<T>(className)); 
	}

	public Query(TaskDispatcher taskDispatcher, ParseQuery<T> parseQuery) {
		this.parseQuery = parseQuery;
		this.taskDispatcher = taskDispatcher;
	}

	/**
	 * Use the Local Data Store for this query instead of retrieving from the
	 * network.
	 *
	 * @return query	The same query, for convenience.
	 */

	public Query<T> fromLocalDatastore() {
		// Switches this same query to the local datastore; it does not return a copy.
		parseQuery.fromLocalDatastore();
		return this;
	}

	/**
	 * Query for objects where the value has a specific key.
	 * @param key The key to check for
	 * @return query	The same query, for convenience.
	 */

	public Query<T> exists(String key) {
		parseQuery.whereExists(key);
		return this;
	}

	/**
	 * Query for objects where the value does not have a specific key.
	 * @param key The key to check for
	 * @return query The same query, for convenience.
	 */

	public Query<T> doesNotExist(String key) {
		parseQuery.whereDoesNotExist(key);
		return this;
	}

	/**
	 * Query for objects where the value is equal  a specific object.
	 * @param key The key to check for
	 * @param value The value that the ParseObject must contain.
	 * @return query	The same query, for convenience.
	 */

	public Query<T> equalTo(String key, java.lang.Object value) {
		// The value is unwrapped so that a plugin wrapper is compared as its underlying Parse
		// value.
		parseQuery.whereEqualTo(key, Util.unWrapObject(value));
		return this;
	}

	/**
	 * Query for objects where the value is not equal to a 
	 * specific object.
	 * @param key The key to check for
	 * @param value The value that the ParseObject must contain.
	 * @return query	The same query, for convenience.
	 */
	public Query<T> notEqualTo(String key, java.lang.Object value) {
		parseQuery.whereNotEqualTo(key, Util.unWrapObject(value));
		return this;
	}

	/**
	 * Query for objects that are greater than the specified object.
	 * @param key The key to use
	 * @param value The value to check for
	 * @return query	The same query, for convenience.
	 */

	public Query<T> greaterThan(String key, java.lang.Object value) {
		parseQuery.whereGreaterThan(key, Util.unWrapObject(value));
		return this;
	}

	/**
	 * Query for objects that are greater than or equal
	 * to the specified object.
	 * @param key The key to use
	 * @param value The value to check for
	 * @return query	The same query, for convenience.
	 */

	public Query<T> greaterThanOrEqualTo(String key, java.lang.Object value) {
		parseQuery.whereGreaterThanOrEqualTo(key, Util.unWrapObject(value));
		return this;
	}

	/**
	 * Query for objects that are less than the specified object.
	 * @param key The key to use
	 * @param value The value to check for
	 * @return query The same query, for convenience.
	 */

	public Query<T> lessThan(String key, java.lang.Object value) {
		parseQuery.whereLessThan(key, Util.unWrapObject(value));
		return this;
	}

	/**
	 * Query for objects that are less than or equal
	 * to the specified object.
	 * @param key The key to use
	 * @param value The value to check for
	 * @return query	The same query, for convenience.
	 */
	public Query<T> lessThanOrEqualTo(String key, java.lang.Object value) {
		parseQuery.whereLessThanOrEqualTo(key, Util.unWrapObject(value));
		return this;
	}

	/**
	 * Query for objects that contains a constraint
	 * on the specified key that has to be contained in
	 * the provided list {@link java.util.Collection}.
	 * @param key The key to use
	 * @param value Specifies the allowed values list 
	 * @return query	The same query, for convenience.
	 * 
	 */

	public Query<T> containedIn(String key, Collection<java.lang.Object> value) {
		// Each element of the collection is unwrapped before the constraint is added, for the same
		// reason as in equalTo.
		parseQuery.whereContainedIn(key, Util.unwrapCollection(value));
		return this;
	}

	/**
	 * Query for objects that contains a constraint
	 * on the specified key that should not be contained in
	 * the provided list {@link java.util.Collection}.
	 * @param key The key to use
	 * @param value Specifies the disallowed values list 
	 * @return query	The same query, for convenience.
	 * 
	 */

	public Query<T> notContainedIn(String key, Collection<java.lang.Object> value) {
		parseQuery.whereNotContainedIn(key, Util.unwrapCollection(value));
		return this;
	}

	/**
	 * Query for objects that contains a constraint
	 * on the specified key needs to contain every element
	 * of an provided list {@link java.util.Collection}.
	 * @param key The key to use
	 * @param value Specifies the required value list
	 * @return query	The same query, for convenience.
	 */
	public Query<T> containsAll(String key, Collection<java.lang.Object> value) {
		parseQuery.whereContainsAll(key, Util.unwrapCollection(value));
		return this;
	}

	/**
	 * Include the related object stored under the given key
	 * in the query results.
	 * @param key The key to include
	 * @return query	The same query, for convenience.
	 */

	public Query<T> include(String key) {
		parseQuery.include(key);
		return this;
	}

	/**
	 * Add a constraint to the query that requires a particular key,
	 * whose value is another ParseQuery,
	 * to satisfy the sub-query's constraint.
	 * @param key The key to check
	 * @param subquery The query to match
	 * @return query	The same query, for convenience.
	 */
	public <Y extends ParseObject> Query<T> matchesQuery(String key, Query<Y> subquery) {
		// The subquery may use a different type parameter. Its underlying ParseQuery is passed in
		// directly.
		parseQuery.whereMatchesQuery(key, subquery.parseQuery);
		return this;
	}

	/**
	 * Sort the results in ascending order using the specified key.
	 * @param key The key to order by.
	 * @return query The same query	for convenience.
	 */
	public Query<T> ascending(String key) {
		parseQuery.orderByAscending(key);
		return this;
	}

	/**
	 * Sort the results in descending order with the given key.
	 * @param key
	 * @return adjusted query
	 */
	public Query<T> descending(String key) {
		parseQuery.orderByDescending(key);
		return this;
	}

	/**
	 * Gets an object with a specific objectId. The CallbackTable's completed
	 * function is called with an {@link Object}, or error.
	 *
	 * @param id The id of the object to find.
	 * @param options  Same as {@link #find}
	 */

	public void get(String id, LuaValueProxy options) {
		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);
		// The found object is delivered through Util.createGetCallback, which also serves first().
		parseQuery.getInBackground(id, Util.createGetCallback(taskDispatcher, callbacks));
	}

	/**
	 * Find objects that match this Query.
	 * @param options  Table that has optional functions <code>completed</code>, the 
	 * function which is called with the found objects 
	 * and an error. Another optional
	 * item is <code>except</code> a function which is run
	 * when an error occurs in the <code>completed</code> function.
	 */

	public void find(LuaValueProxy options) {
		final CallbackTable callbacks =
				CallbackTable.createFromProxy(options);
		parseQuery.findInBackground(new FindCallback<T>() {

			@Override
			public void done(List<T> objects, ParseException e) {
				// The completion receives the list of results directly, without wrapping each
				// element.
				callbacks.callCallback(taskDispatcher, e, objects);					
			}
		});
	}
	
	/**
	 * Find objects that match this Query
	 * synchronously.
	 * @return the object list
	 * @throws ParseException on failure
	 */

	public List<T> findSync() throws ParseException {	
		// Blocks the calling thread, and a ParseException propagates to the caller.
		return parseQuery.find();
	}

	/**
	 * Gets the first {@link Object} that matches the query
	 * @param options <code>{completed = function, except = function}</code>
	 */

	public void first(LuaValueProxy options) {
		CallbackTable callbacks =
				CallbackTable.createFromProxy(options);
		// Uses the same callback path as get(), so Lua sees the same result shape.
		parseQuery.getFirstInBackground(Util.createGetCallback(taskDispatcher, callbacks));
	}
	
	/**
	 * Counts how many objects match the current query.
	 * @param options  Table that has optional functions <code>completed</code>, the 
	 * function which is called with the count 
	 * (int) and an error. Another optional
	 * item is <code>except</code> a function which is run
	 * when an error occurs in the <code>completed</code> function.
	 */

	public void count(LuaValueProxy options) {
		final CallbackTable callbacks =
				CallbackTable.createFromProxy(options);
		parseQuery.countInBackground(new CountCallback() {

			@Override
			public void done(int count, ParseException e) {
				// The count is passed as an int together with the error.
				callbacks.callCallback(taskDispatcher, e, count);					
			}
		});			
	}

	/**
	 * Sets the limit
	 * @param newLimit 
	 * @return the query
	 */

	public Query<T> limit(int newLimit) {
		// The value is passed through without range checks.
		this.parseQuery.setLimit(newLimit);
		return this;
	}
	
	/**
	 * Sets the skip
	 * @param newSkip
	 * @return the query
	 */

	public Query<T> skip(int newSkip) {
		parseQuery.setSkip(newSkip);
		return this;
	}
	
	

	/* (non-Javadoc)
	 * @see plugin.parse.QueryBase#createOrWith(java.util.ArrayList)
	 */

	@Override
	public QueryBase createOrWith(ArrayList<QueryBase> basequeries) {

		// This query always comes first; the capacity is one more than the others. For example, 2
		// other queries give capacity 3, in the order this, q2, q3.
		@SuppressWarnings("unchecked")
		ArrayList<ParseQuery<T>> queries =
				new ArrayList<ParseQuery<T>>(basequeries.size() + 1);
		queries.add(parseQuery);
	
		for (QueryBase query : basequeries) {
			// Every element must be a Query, or the cast throws ClassCastException. The type
			// argument T is not checked at runtime.
			queries.add(((Query<T>) query).parseQuery);
		}

		// Returns a new wrapper around the OR query that shares this dispatcher.
		return new Query<T>(taskDispatcher, ParseQuery.<T>or(queries));
	}
	
	@Override
	public String toString() {
		return getClass().getName() + "[" + this.parseQuery.getClassName() + "]";
	}

}
