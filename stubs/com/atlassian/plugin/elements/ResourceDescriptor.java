// Stand-in for the plug-in framework's ResourceDescriptor: a <resource> element of a module.
package com.atlassian.plugin.elements;

import org.dom4j.Element;

public class ResourceDescriptor {

    private final String type;
    private final String name;
    private final String location;
    private final String content;

    /**
     * The framework's constructor throws without a name or namePattern attribute; this one leaves
     * name null.
     */
    public ResourceDescriptor(Element element) {
        type = element.attributeValue("type");
        name = element.attributeValue("name");
        location = element.attributeValue("location");
        content = element.getText();
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }
}
