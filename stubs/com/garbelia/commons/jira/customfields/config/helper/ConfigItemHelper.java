// Stand-in for the maker's custom field configuration helper: the configurations a custom field has.
package com.garbelia.commons.jira.customfields.config.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

public class ConfigItemHelper {

    /** Each configuration of the field's configuration schemes once, in scheme order. */
    public List<FieldConfig> getRelevantConfigs(CustomField _customField) {
        Set<FieldConfig> configs = new LinkedHashSet<FieldConfig>();
        for (FieldConfigScheme scheme : _customField.getConfigurationSchemes()) {
            configs.addAll(scheme.getConfigs().values());
        }
        return new ArrayList<FieldConfig>(configs);
    }
}
