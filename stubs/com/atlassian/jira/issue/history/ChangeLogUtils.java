// Stand-in for the host's (JIRA) change history writer.
package com.atlassian.jira.issue.history;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class ChangeLogUtils {

    /** Stores a change group of the issue with its items; null (nothing stored) when there are no items. */
    public static GenericValue createChangeGroup(ApplicationUser changeAuthor, GenericValue before, GenericValue after, Collection<ChangeItemBean> changeItems, boolean generateChangeItems) {
        // This stub ignores after and generateChangeItems and stores only the given items; JIRA,
        // when generateChangeItems is true, also adds items it derives by comparing before with
        // after.
        if (changeItems == null || changeItems.isEmpty()) {
            return null;
        }
        OfBizDelegator delegator = ComponentAccessor.getOfBizDelegator();
        Map<String, Object> group = new HashMap<String, Object>();
        group.put("issue", before.getLong("id"));
        group.put("author", changeAuthor == null ? null : changeAuthor.getKey());
        group.put("created", new Timestamp(System.currentTimeMillis()));
        GenericValue changeGroup = delegator.createValue("ChangeGroup", group);
        for (ChangeItemBean item : changeItems) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("group", changeGroup.getLong("id"));
            values.put("fieldtype", item.getFieldType());
            values.put("field", item.getField());
            values.put("oldvalue", item.getFrom());
            values.put("oldstring", item.getFromString());
            values.put("newvalue", item.getTo());
            values.put("newstring", item.getToString());
            delegator.createValue("ChangeItem", values);
        }
        return changeGroup;
    }
}
