/*
 * Carries a step's id, name and action beans, all set at construction, plus operations that are
 * set afterwards; every field is serialized by JAXB as an element.
 */
package fr.garbelia.myaawf.editor.bean;

import fr.garbelia.myaawf.rest.workflow.WebItemBean;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;

/**
 * REST/XML view of a workflow step with the actions it offers.
 */
public class StepDescriptorBean {

  @XmlElement
  private int id;

  @XmlElement
  private String name;

  @XmlElement
  private Collection<ActionDescriptorBean> actions;

  /**
   * Stays null until setOperations is called, so a step serialized without operations has no
   * operations element.
   */
  @XmlElement
  private Collection<WebItemBean> operations;

  public StepDescriptorBean(final int _id, final String _name, final Collection<ActionDescriptorBean> _actions) {
    id = _id;
    name = _name;
    actions = _actions;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Collection<ActionDescriptorBean> getActions() {
    return actions;
  }

  public Collection<WebItemBean> getOperations() {
    return operations;
  }

  public void setOperations(Collection<WebItemBean> _operations) {
    operations = _operations;
  }
}
