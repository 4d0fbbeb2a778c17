/*
 * Holds a workflow summary for XML or JSON output: its id and name, its initial, global and common
 * actions as ActionDescriptorBean collections, and its steps as StepDescriptorBean objects. The
 * constructor keeps the collections it is given as they are, and the setters replace them one at a
 * time. Expand is never set by the constructor and stays null until setExpand is called.
 */
package fr.garbelia.myaawf.editor.bean;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class WorkflowDescriptorBean {

  /**
   * Written as an XML attribute rather than a child element, unlike the other fields.
   */
  @XmlAttribute
  private String expand;
  @XmlElement
  private int id;
  @XmlElement
  private String name;
  @XmlElement
  private Collection<ActionDescriptorBean> initialActions;
  @XmlElement
  private Collection<ActionDescriptorBean> globalActions;
  @XmlElement
  private Collection<ActionDescriptorBean> commonActions;
  @XmlElement
  private Collection<StepDescriptorBean> steps;

  /**
   * Each collection reference is stored directly, without a copy or null check, so later changes
   * the caller makes to a passed collection show in this bean.
   */
  public WorkflowDescriptorBean(final int _id, final String _name, Collection<ActionDescriptorBean> _initialActions,
      Collection<ActionDescriptorBean> _globalActions, Collection<ActionDescriptorBean> _commonActions,
      final Collection<StepDescriptorBean> _steps) {
    id = _id;
    name = _name;
    initialActions = _initialActions;
    globalActions = _globalActions;
    commonActions = _commonActions;
    steps = _steps;
  }

  public int getId() {
    return id;
  }

  public void setId(final int _id) {
    this.id = _id;
  }

  public String getName() {
    return name;
  }

  public void setName(final String _name) {
    this.name = _name;
  }


  public Collection<ActionDescriptorBean> getInitialActions() {
    return initialActions;
  }

  public void setInitialActions(Collection<ActionDescriptorBean> initialActions) {
    this.initialActions = initialActions;
  }

  public Collection<ActionDescriptorBean> getGlobalActions() {
    return globalActions;
  }

  public void setGlobalActions(Collection<ActionDescriptorBean> globalActions) {
    this.globalActions = globalActions;
  }

  public Collection<StepDescriptorBean> getSteps() {
    return steps;
  }

  public void setSteps(Collection<StepDescriptorBean> steps) {
    this.steps = steps;
  }

  public Collection<ActionDescriptorBean> getCommonActions() {
    return commonActions;
  }

  public void setCommonActions(Collection<ActionDescriptorBean> commonActions) {
    this.commonActions = commonActions;
  }

  /**
   * @return for REST entities, the expand identifier
   */
  public String getExpand() {
    return expand;
  }

  public void setExpand(final String _expand) {
    expand = _expand;
  }

}
