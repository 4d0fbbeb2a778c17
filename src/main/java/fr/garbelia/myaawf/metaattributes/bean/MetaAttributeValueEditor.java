/*
 * Pairs a value-editor descriptor with the values sent to clients. Name, key, descriptions and
 * HTML are set one by one after construction and are serialized by JAXB from the annotated fields,
 * while the descriptor is kept only for callers through its getter.
 */
package fr.garbelia.myaawf.metaattributes.bean;

import fr.garbelia.myaawf.metaattributes.descriptor.MetaAttributeValueEditorDescriptor;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB-bound value editor of meta-attributes: its name, key, descriptions and the HTML rendered
 * from its descriptor's "edit" resource.
 */
@XmlRootElement
public class MetaAttributeValueEditor {
    @XmlElement
    private String name;
    @XmlElement
    private String key;
    @XmlElement
    private String description;
    @XmlElement
    private String descriptionKey;
    @XmlElement
    private String html;

    private MetaAttributeValueEditorDescriptor descriptor;

    public MetaAttributeValueEditor(MetaAttributeValueEditorDescriptor _descriptor) {
        this.descriptor = _descriptor;
    }

    @XmlTransient
    public MetaAttributeValueEditorDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * There are no getters for the bound values; JAXB reads them straight from the annotated
     * fields.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
