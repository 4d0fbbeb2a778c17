// Stand-in for the host's (JIRA) base class of scheduled services: keeps the parameters the host configured.
package com.atlassian.jira.service;

import com.opensymphony.module.propertyset.PropertySet;

public abstract class AbstractService {

    private PropertySet properties;

    public void init(PropertySet props) {
        properties = props;
    }

    public String getProperty(String propertyKey) {
        return properties.getString(propertyKey);
    }

    public abstract void run();
}
