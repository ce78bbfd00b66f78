/*
 * Wraps a ParseACL so Lua code can read and change public, per-user and per-role read and write
 * permissions. Every method forwards to the wrapped object, and the overloads taking a User or
 * Role pass that wrapper's underlying Parse object instead.
 */
package plugin.parse;

import com.parse.ParseACL;

public class ACL implements Wrapped {
	/**
	 * The wrapped ACL; unwrap hands back this same instance, so changes made through the setters
	 * show up wherever it is held.
	 */
	protected ParseACL parseACL;

	/**
	 * The dispatcher argument is not stored; only the given ParseACL is kept.
	 */
	public ACL(TaskDispatcher taskDispatcher, ParseACL acl) {
		parseACL = acl;
	}

	@Override
	public java.lang.Object unwrap() {
		return parseACL;
	}

	public boolean getPublicReadAccess() {
		return parseACL.getPublicReadAccess();
	}

	public boolean getPublicWriteAccess() {
		return parseACL.getPublicWriteAccess();
	}

	public boolean getReadAccess(String userId) {
		return parseACL.getReadAccess(userId);
	}

	/**
	 * The User must be non-null, since its parseUser field is read directly before the call.
	 */
	public boolean getReadAccess(User user) {
		return parseACL.getReadAccess(user.parseUser);
	}

	public boolean getRoleReadAccess(String roleName) {
		return parseACL.getRoleReadAccess(roleName);
	}

	/**
	 * Likewise the Role must be non-null, because its parseRole field is read first.
	 */
	public boolean getRoleReadAccess(Role role) {
		return parseACL.getRoleReadAccess(role.parseRole);
	}

	public boolean getRoleWriteAccess(String roleName) {
		return parseACL.getRoleWriteAccess(roleName);
	}

	public boolean getRoleWriteAccess(Role role) {
		return parseACL.getRoleWriteAccess(role.parseRole);
	}

	public boolean getWriteAccess(String userId) {
		return parseACL.getWriteAccess(userId);
	}

	public boolean getWriteAccess(User user) {
		return parseACL.getWriteAccess(user.parseUser);
	}

	public void setPublicReadAccess(boolean allowed) {
		parseACL.setPublicReadAccess(allowed);
	}

	public void setPublicWriteAccess(boolean allowed) {
		parseACL.setPublicWriteAccess(allowed);
	}

	public void setReadAccess(String userId, boolean allowed) {
		parseACL.setReadAccess(userId, allowed);
	}

	public void setReadAccess(User user, boolean allowed) {
		parseACL.setReadAccess(user.parseUser, allowed);
	}

	public void setRoleReadAccess(String roleName, boolean allowed) {
		parseACL.setRoleReadAccess(roleName, allowed);
	}

	public void setRoleReadAccess(Role role, boolean allowed) {
		parseACL.setRoleReadAccess(role.parseRole, allowed);
	}

	public void setRoleWriteAccess(String roleName, boolean allowed) {
		parseACL.setRoleWriteAccess(roleName, allowed);
	}

	public void setRoleWriteAccess(Role role, boolean allowed) {
		parseACL.setRoleWriteAccess(role.parseRole, allowed);
	}

	public void setWriteAccess(String userId, boolean allowed) {
		parseACL.setWriteAccess(userId, allowed);
	}

	public void setWriteAccess(User user, boolean allowed) {
		parseACL.setWriteAccess(user.parseUser, allowed);
	}
}
