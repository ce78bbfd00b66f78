package plugin.parse;

import com.parse.ParseRole;
import com.parse.ParseUser;

public class Role extends Object {
	/**
	 * This is the same instance as the inherited parseObject, kept typed as ParseRole so role
	 * calls need no cast.
	 */
	protected ParseRole parseRole;

	public Role(TaskDispatcher taskDispatcher, ParseRole parseRole) {
		super(taskDispatcher, parseRole);
		this.parseRole = parseRole;
	}
	
	/**
	 * Gets the name of the role.
	 * @return the role name
	 */
	public String getName() {
		return parseRole.getName();
	}

	/**
	 * Sets the name for a role.
	 * @param name the role name
	 */
	public void setName(String name) {
		parseRole.setName(name);
	}

	/**
	 * Both relations are wrapped with the dispatcher inherited from Object.
	 */
	public Relation<ParseRole> getRoles() {
		return new Relation<ParseRole>(taskDispatcher, parseRole.getRoles());
	}

	
	public Relation<ParseUser> getUsers() {
		return new Relation<ParseUser>(taskDispatcher, parseRole.getUsers());
	}
		
}
