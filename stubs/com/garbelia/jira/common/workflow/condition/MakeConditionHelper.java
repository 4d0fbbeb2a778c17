// Stand-in for the maker's loader of web fragment conditions by class name.
package com.garbelia.jira.common.workflow.condition;

import java.util.HashMap;

import com.atlassian.plugin.web.Condition;

public class MakeConditionHelper {

    private static final MakeConditionHelper INSTANCE = new MakeConditionHelper();

    public static MakeConditionHelper getInstance() {
        return INSTANCE;
    }

    /** A new, initialised web fragment condition of the named class; throws when the name names none. */
    public Condition loadCondition(String className) throws ConditionLoadingException {
        try {
            Condition condition = (Condition) Class.forName(className, true, MakeConditionHelper.class.getClassLoader()).newInstance();
            condition.init(new HashMap<String, String>());
            return condition;
        } catch (Exception e) {
            throw new ConditionLoadingException("Cannot load web condition " + className + ": " + e, e);
        }
    }
}
