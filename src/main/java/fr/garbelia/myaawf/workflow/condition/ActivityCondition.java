/*
 * Decides whether an issue has shown recent activity by comparing the time since its last edit,
 * last workflow step, last comment and last worklog against per-kind delays taken from the
 * condition arguments. passesCondition gathers the delays with getDelays, then tries each kind in
 * that fixed order and stops once one is recent enough; each comparison goes through
 * isIssueActive. The three managers are looked up lazily through their getters and cached in
 * fields, so later calls on the same instance reuse them. An invalid license makes the condition
 * pass.
 */
package fr.garbelia.myaawf.workflow.condition;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.spi.WorkflowEntry;

import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.transition.TransitionManager;
import fr.garbelia.myaawf.transition.step.Step;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Condition passing if the issue had some activity (edit, transition, comment
 * or worklog) within the configured delays.<br>
 */
public class ActivityCondition extends AbstractJiraCondition {

	/**
	 * Keys used to identify the configured delays in the Map <code>_args</code>.
	 */
	public static String ON_WORKGLOG = "onWorklog";
	public static String ON_TRANSITION = "onTransition";
	public static String ON_COMMENT = "onComment";
	public static String ON_EDIT = "onEdit";
	
  /**
   * Filled on first use by the getters below; a value already set, for instance by a subclass, is
   * kept as is.
   */
  protected TransitionManager transitionManager;
  protected CommentManager commentManager;
  protected WorklogManager worklogManager;
  
  
	public ActivityCondition() {
		super();
	}

	/**
	 * This method will be called by the Workflow Engine to decide if this action
	 * should be available or not.
	 */
	public boolean passesCondition(Map _transientVars, Map _args, PropertySet _ps) throws WorkflowException {
		// With an invalid license the condition always passes, so transitions are not blocked.
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
		Issue issue = (Issue)_transientVars.get("issue");
		
		boolean isIssueActive = false;
		// Only configured delays are copied, so a missing key gives null below and that kind of
		// activity is skipped; with no delay configured at all the result is false.
		Map delays = getDelays(_args); 
    String delay = null;
    
    // on edit
    delay = (String)delays.get(ON_EDIT);
    if ((delay != null) && !(delay.equals(""))) {
      isIssueActive = isIssueActive(issue.getUpdated(), RelativeDatetools.getNow(), delay);
    }
		// on transition to
		delay = (String)delays.get(ON_TRANSITION);
		// Checked only while no earlier kind matched, so the first recent activity decides and
		// later lookups are avoided.
		if ((isIssueActive == false) && (delay != null) && delay.equals("") == false) {
		  List transitions = getTransitions(_transientVars);
		  if (transitions.isEmpty() == false) {
		    // The last Step in the list is taken as the latest transition, and its start date is
		    // used as the activity date.
		    Step step = (Step)transitions.get(transitions.size()-1);
		    isIssueActive = isIssueActive(step.getStartDate(), RelativeDatetools.getNow(), delay);
		  }
		}
		// on comment
		delay = (String)delays.get(ON_COMMENT);
		if ((isIssueActive == false) && (delay != null) && delay.equals("") == false) {
      List comments = getCommentManager().getComments(issue);
      if (comments.isEmpty() == false) {
        // Takes the last comment of the list and uses its updated date rather than its creation
        // date.
        Comment comment = (Comment)comments.get(comments.size()-1);
        isIssueActive = isIssueActive(comment.getUpdated(), RelativeDatetools.getNow(), delay);
      }
		}
		// on worklog
		delay = (String)delays.get(ON_WORKGLOG);
    if ((isIssueActive == false) && (delay != null) && delay.equals("") == false) {
      List worklogs = getWorklogManager().getByIssue(issue);
      if (worklogs.isEmpty() == false) {
        Worklog worklog = (Worklog)worklogs.get(worklogs.size()-1);
        isIssueActive = isIssueActive(worklog.getUpdated(), RelativeDatetools.getNow(), delay);
      }
    }
		
		return isIssueActive;
	}
	
	/**
	 * Returns true when the elapsed time is at most the delay, e.g. delay "2h" gives 7200 seconds,
	 * i.e. 7,200,000 ms, so activity 90 minutes ago (5,400,000 ms) counts as active; a null date
	 * yields false.
	 */
	public boolean isIssueActive(Date _lastActivityDate, Date _now, String _delay) {
	  try {
	    if ((_lastActivityDate == null) || (_now == null)) {
	      return false;
	    }
	    // Elapsed time in milliseconds, compared to the delay given in seconds
	    long elapsedMillis = _now.getTime() - _lastActivityDate.getTime();
	    return elapsedMillis <= (DateUtils.getDuration(_delay) * 1000);
	  } catch (InvalidDurationException e) {
	    e.printStackTrace();
	    return true;
	  }
	}

  /**
   * Reads the workflow entry from the transient vars and asks the TransitionManager for the steps
   * recorded for that entry id; without an entry a WorkflowException is raised.
   */
  public List getTransitions(Map _transientVars) throws WorkflowException {
    WorkflowEntry entry = (WorkflowEntry)_transientVars.get("entry");
    if (entry == null) {
      throw new WorkflowException("Workflow Entry is missing. Not able to identify the list of available Transitions.");
    }
    return getTransitionManager().getTransitions(new Long(entry.getId()));
  }
	
	/**
	 * Copies only the listed keys whose value in _map is non-null; keys not in the list are
	 * ignored.
	 */
	public Map getMap(Map _map, List _keys) {
	  Map result = new HashMap();
	  Object key = null;
	  Iterator it = _keys.iterator();
	  while (it.hasNext()) {
	    key = it.next();
	    Object value = _map.get(key);
	    if (value != null) {
	      result.put(key, value);
	    }
	  }
	  return result;
	}
	
	public Map getDelays(Map _args) {
	  return getMap(_args, Arrays.asList(new String[] {ON_WORKGLOG, ON_TRANSITION, ON_COMMENT, ON_EDIT}));
	}
	
  /**
   * TransitionManager comes from the plugin's OSGi components, while the comment and worklog
   * managers come from the core component registry.
   */
  public TransitionManager getTransitionManager() {
    if (transitionManager == null) {
      transitionManager = ComponentAccessor.getOSGiComponentInstanceOfType(TransitionManager.class);
    }
    return transitionManager;
  }
  
  public CommentManager getCommentManager() {
  	if (commentManager == null) {
  		commentManager = ComponentAccessor.getComponentOfType(CommentManager.class);
  	}
  	return commentManager;
  }
  
  public WorklogManager getWorklogManager() {
    if (worklogManager == null) {
      worklogManager = ComponentAccessor.getComponentOfType(WorklogManager.class);
    }
    return worklogManager;
  }

}
