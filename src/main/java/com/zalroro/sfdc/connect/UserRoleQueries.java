package com.zalroro.sfdc.connect;

/**
 * The user and role queries of one database type, as read from DatabaseUserRoleTool.xml.
 */
class UserRoleQueries {
	final TextHandler findUsers;
	final TextHandler findRoles;
	final TextHandler findUserRoles;

	UserRoleQueries(ConnectionSupport source) {
		findUsers = new TextHandler(source);
		findRoles = new TextHandler(source);
		findUserRoles = new TextHandler(source);
	}
}
