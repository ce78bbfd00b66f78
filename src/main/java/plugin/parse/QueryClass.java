package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseRole;
import com.parse.ParseUser;

import java.util.ArrayList;

/**
 * The query class for creating queries and doing
 * multiple queries operations
 * 
 *
 */

public class QueryClass implements PluginClass {

	private TaskDispatcher taskDispatcher;
	
	public QueryClass(TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}

	/**
	 * Creates a new parse query, either for a class name string
	 * or for a class table such as Parse.User, Parse.Installation
	 * or Parse.Role.
	 */

	private class NewFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {

			Query<?> query = null;

			// A class table is recognised by its "_classname" field. Only user, installation and
			// role tables map to typed queries.
			if (L.isTable(1)) {
				L.getField(1, "_classname");
				// Raises a Lua error if the table has no string "_classname".
				String className = L.checkString(-1);
				if (className.equals(UserClass.getParseClassName())) {
					query = new Query<ParseUser>(taskDispatcher, ParseUser.getQuery());
				} else if (className.equals(InstallationClass.getParseClassName())) {
					query = new Query<ParseInstallation>(taskDispatcher, ParseInstallation.getQuery());
				} else if (className.equals(RoleClass.getParseClassName())) {
					query = new Query<ParseRole>(taskDispatcher, ParseRole.getQuery());
				}

				// A table with any other class name is rejected rather than treated as a plain
				// class.
				if (query == null) {
					throw new IllegalArgumentException("table does not represent a known class");
				}	

				L.pushJavaObject(query);

			} else if (L.isString(1)) {
				// A string argument builds a generic query for that class name.
				String className = L.checkString(1);
				L.pushJavaObject(new Query<ParseObject>(taskDispatcher, className));

			} else {
				throw new IllegalArgumentException("argument must be string or table");
			}

			return 1;
		}

		@Override
		public String getName() {
			return "new";
		}

	}

	/**
	 * Constructor to create the or of some set of queries.
	 * The first argument is used to build the compound query
	 * with the remaining arguments.
	 *
	 * local compoundQuery = Parse.Query.or(q1, q2, q3, ...)
	 */
	private class OrFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			int numArgs = L.getTop();

			// Zero arguments are rejected, because argument 1 is required as the receiver.
			if (numArgs == 0) {
				throw new IllegalArgumentException("must have at least one argument");
			}

			// Argument 1 is the receiver and arguments 2 to n form the list. For example, or(q1,
			// q2, q3) gives numArgs 3 and a list of q2 and q3.
			QueryBase firstQuery = (QueryBase) L.toJavaObject(1, java.lang.Object.class);
			ArrayList<QueryBase> queries = new ArrayList<QueryBase>(numArgs); 
			for (int i = 1; i < numArgs; ++i) {
				queries.add((QueryBase)L.toJavaObject(i+1, java.lang.Object.class));
			}

			L.pushJavaObject(firstQuery.createOrWith(queries));
			return 1;
		}

		@Override
		public String getName() {
			return "or";
		}

	}

	@Override
	public void PushClass(LuaState L) {
		L.register(
				"plugin.parse.Query",
				new NamedJavaFunction[] {
						new NewFunction(),
						new OrFunction()
				});

	}

	@Override
	public String getName() {
		return "Query";
	}

}
