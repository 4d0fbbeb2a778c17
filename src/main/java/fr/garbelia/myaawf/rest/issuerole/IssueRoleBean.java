/*
 * Serializes an issue role as an issueRole element with a name and a description, filled in
 * through the nested Builder, which collects both values and copies them into a new bean on build.
 */
package fr.garbelia.myaawf.rest.issuerole;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "issueRole")
public class IssueRoleBean
{
    @XmlElement
    public String name;
    @XmlElement
    public String description;

    /**
     * Code in other packages gets a builder through newBuilder, because the constructor has
     * package access only.
     */
    public static class Builder
    {
        String name;
        String description;

        Builder()
        {
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder description(String description)
        {
            this.description = description;
            return this;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        /** A new bean each call, so one builder serves several builds. */
        public IssueRoleBean build()
        {
            IssueRoleBean bean = new IssueRoleBean();
            bean.name = name;
            bean.description = description;
            return bean;
        }
    }
}
