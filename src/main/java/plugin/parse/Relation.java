package plugin.parse;

import com.parse.ParseObject;
import com.parse.ParseRelation;

/**
 * <p>A class that is used to access all of the children of a many-to-many
 * relationship.  Each instance of Parse.Relation is associated with a
 * particular parent object and key.
 *
 */

public class Relation<T extends ParseObject> implements Wrapped {
	/**
	 * Returned by unwrap(). Relation holds no other Parse state.
	 */
	protected ParseRelation<T> parseRelation;
	private TaskDispatcher taskDispatcher;

	/**
	 * The dispatcher is only passed on to the queries built by query().
	 */
	public Relation(TaskDispatcher taskDispatcher, ParseRelation<T> parseRelation) {
		this.parseRelation = parseRelation;
		this.taskDispatcher = taskDispatcher;
	}

	@Override
	public java.lang.Object unwrap() {
		return parseRelation;
	}

	/**
	 * Adds an object to this relation.
	 * @param obj The object to add to relation
	 */

	public void add(Object obj) {
		((ParseRelation) parseRelation).add(obj.parseObject);
	}

	/**
	 * Removes an object from this relation.
	 * @param obj The object to remove from the relation 
	 */

	public void remove(Object obj) {
		((ParseRelation) parseRelation).remove(obj.parseObject);
	}

	/**
	 * Gets a query that can be used to query the objects in
	 * this relation.
	 * @return query
	 */

	public Query<T> query() {
		// The resulting query ranges over this relation's children and shares the dispatcher.
		return  new Query<T>(taskDispatcher ,parseRelation.getQuery());
	}

}
