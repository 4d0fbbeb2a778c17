/*
 * JAXB-mapped bean for one meta attribute definition: its name, description and description key, a
 * uniqueness flag, the key of the value editor that edits it, and the scopes it applies to. The
 * descriptor parser and the workflow provider both build instances and hand them to the manager.
 * The append methods return the same instance, so a module can be set up in one chained
 * expression.
 */
package fr.garbelia.myaawf.metaattributes.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MetaAttributeModule {
    @XmlElement
    private String name;
    @XmlElement
    private String description;
    @XmlElement
    private String descriptionKey;
    /**
     * Starts false; only the name constructor turns it to true, so instances made by JAXB or the
     * no-arg constructor are non-unique unless set.
     */
    @XmlElement
    private boolean isUnique;
    @XmlElement
    private String valueEditorKey;
    /**
     * Starts as an empty list so that appendScope and appendScopes work on a fresh instance;
     * passing null to setApplicableScopes would make them throw.
     */
    @XmlElement
    private List<String> applicableScopes = new ArrayList<String>();

    /**
     * Used by JAXB, which needs a no-arg constructor; leaves isUnique false.
     */
    public MetaAttributeModule() {
    }

    public MetaAttributeModule(String name) {
        this.name = name;
        this.setUnique(true);//by default, every defined metaAttribute is unique
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }
    
    /**
     * Sets the uniqueness of this metaAttribute.
     * 
     * @param isUnique
     */
    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    /**
     * Returns the live list rather than a copy, which the descriptor parser relies on when it adds
     * scopes to it directly.
     */
    public List<String> getAllApplicableScopes() {
        return applicableScopes;
    }
    
    public void setApplicableScopes(List<String> applicableScopes){
        this.applicableScopes = applicableScopes;
    }

    /**
     * Adds the scope even if it is already listed, so duplicates are kept.
     */
    public MetaAttributeModule appendScope(String _scope) {
        applicableScopes.add(_scope);
        return this;
    }
    public MetaAttributeModule appendScopes(List<String> _scopes) {
        applicableScopes.addAll(_scopes);
        return this;
    }
    public MetaAttributeModule appendDescription(String _description){
        this.setDescription(_description);
        return this;
    }
    public MetaAttributeModule appendValueEditorKey(String _valueEditorKey){
        this.setValueEditorKey(_valueEditorKey);
        return this;
    }

    public void setValueEditorKey(String valueEditorKey) {
        this.valueEditorKey = valueEditorKey;
    }

}
