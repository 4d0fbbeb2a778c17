/*
 * Holds one project role as an XML/JSON-bindable value with four public fields. The fields are set
 * directly or through the nested Builder, which keeps its own copies of the values and writes them
 * into a new bean only when build() is called.
 */
package fr.garbelia.myaawf.rest.projectrole;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "projectRole")
public class ProjectRoleBean
{
    @XmlElement
    public String name;
    @XmlElement
    public Long id;
    @XmlElement
    public String description;
    @XmlElement
    public URI self;

    /**
     * Each setter returns the same builder, so calls chain in any order, and a field never set
     * stays null in the built bean; build() can be called again and gives a fresh bean each time.
     */
    public static class Builder
    {
        String name;
        Long id;
        String description;
        URI self;

        Builder()
        {
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder id(Long id)
        {
            this.id = id;
            return this;
        }

        public Builder description(String description)
        {
            this.description = description;
            return this;
        }

        public Builder self(URI self)
        {
            this.self = self;
            return this;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public ProjectRoleBean build()
        {
            ProjectRoleBean bean = new ProjectRoleBean();
            bean.name = name;
            bean.id = id;
            bean.description = description;
            bean.self = self;
            return bean;
        }
    }
}
