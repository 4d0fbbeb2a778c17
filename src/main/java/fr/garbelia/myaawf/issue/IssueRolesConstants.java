/*
 * String keys naming four issue roles: reporter, assignee, voters and watchers.
 */
package fr.garbelia.myaawf.issue;

public class IssueRolesConstants {

	public static final String REPORTER = "reporter";
	public static final String ASSIGNEE = "assignee";
	public static final String VOTERS = "voter";
	public static final String WATCHERS = "watcher";

}
