/*
 * Copies the values of configured custom fields from the parent issue onto the issue. init parses
 * the comma-separated customFieldsSelected argument into a list of field ids once per instance.
 * inheritFromParent walks that list, copies each non-null parent value, and logs fields that are
 * unknown or empty on the parent. The store flags are raised before the loop, whether or not any
 * value changes.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

@SuppressWarnings("rawtypes")
public class InheritCustomFieldFromParentFunction extends AInheritFromParentFunction
{
	protected List customFieldIds = null;
	
	@Override
	public void init(final Map transientVars, final Map args, final PropertySet ps) throws InvalidInputException, WorkflowException
	{
		super.init(transientVars, args, ps);
		// Must follow super.init, and must run before inheritFromParent, which iterates the list
		// filled here; that list is null until then.
		initCustomFieldIds(args);
	}
	
    @Override
    protected void inheritFromParent (final MutableIssue _issue, final Issue _parent)
    {
		storeModifiedFields  = true;
        storeWithHistory = true;
        
        final CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
        for (final Iterator ite=getCustomFieldIds().iterator(); ite.hasNext(); )
        {
            final String customFieldId = (String) ite.next();
            final CustomField customField = customFieldManager.getCustomFieldObject(customFieldId);
        	if (customField != null)
        	{
        		final Object parentValue = _parent.getCustomFieldValue(customField);
        		// A null parent value is skipped, so the issue keeps its own value instead of
        		// being cleared.
        		if (parentValue != null)
        		{
        			_issue.setCustomFieldValue(customField, parentValue);
        		}
        		else
        		{
        			log.info(getI18nBean().getText("no.value.to.inherit.from.parent", customFieldId));
        		}
        	}
            else
            {
            	log.error(getI18nBean().getText("no.field.to.inherit.from.parent", customFieldId));
            }
        }


    }

    public List getCustomFieldIds()
    {
        return customFieldIds;
    }

    public void initCustomFieldIds(final Map _args)
    {
    	// Parsing happens only on the first init; later calls keep the first list even if the
    	// arguments change.
    	if (customFieldIds == null)
    	{
    		customFieldIds = getCustomFieldIds(_args);
    	}
    }

    public static List getCustomFieldIds(final Map _args)
    {
        final List customFieldIds = new ArrayList();
        final String arg = (String) _args.get("customFieldsSelected");
        if (arg != null)
        {
            // StringTokenizer drops empty tokens and does not trim them, so "a,,b" gives [a, b]
            // while "a, b" gives "a" and " b".
            for (final StringTokenizer st = new StringTokenizer(arg, ","); st.hasMoreTokens();)
            {
            	customFieldIds.add(st.nextToken());
            }
        }

        return customFieldIds;
    }
}
