package plugin.parse;

import java.util.ArrayList;

/**
 * Query class that is used to to prevent having to set the generic 
 * type of queries. This is useful for OR queries, which can have arbitrary
 * generic parameters.
 * 
 *
 */

public interface QueryBase {
	/**
	 * The receiver becomes the first operand; basequeries holds the remaining ones in order.
	 */
	public QueryBase createOrWith(ArrayList<QueryBase> basequeries);
}
