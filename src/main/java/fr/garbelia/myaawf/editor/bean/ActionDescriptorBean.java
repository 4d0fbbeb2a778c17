/*
 * Turns one workflow transition into a bean that can be written out as XML or JSON, holding its
 * id, name, target step and the common, global, initial and recursive flags. It can be filled in
 * three ways: from explicit values, from an id alone, or by reading a loaded ActionDescriptor. The
 * nested Builder collects values through setters and then calls the explicit-values constructor.
 * No constructor sets stepName, style, operations or expand, so callers set them afterwards
 * through setters.
 */
package fr.garbelia.myaawf.editor.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.DescriptorHelper;

import fr.garbelia.myaawf.rest.workflow.WebItemBean;

import java.net.URI;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Jackson skips the actionDescriptor property, so the raw loader object returned by
 * getActionDescriptor is not serialized to JSON.
 */
@JsonIgnoreProperties("actionDescriptor")
public class ActionDescriptorBean {

  @XmlAttribute
  private String expand;

  @XmlElement
  private int id;

  @XmlElement
  private String name;

  /**
   * The descriptor constructor takes this from the action's unconditional result, and a value of
   * -1 is what makes it set recursive to true.
   */
  @XmlElement
  private int step;

  @XmlElement
  private String stepName;

  @XmlElement
  private URI self;

  @XmlElement
  private boolean autoExecute;

  @XmlElement
  private boolean common = false;

  @XmlElement
  private boolean global = false;

  @XmlElement
  private boolean initial = false;
  @XmlElement
  private boolean recursive;

  @XmlElement
  private String style;

  @XmlElement
  private Collection<WebItemBean> operations;

  /**
   * Only the ActionDescriptor constructor sets this field, so beans made by the other constructors
   * or by the Builder return null from getActionDescriptor.
   */
  private ActionDescriptor actionDescriptor;

  /**
   * Global and initial keep their false defaults here, and stepName, style, operations and expand
   * stay null.
   */
  public ActionDescriptorBean(final URI _self, final int _id, final String _name, final int _step, final boolean _autoExecute,
      final boolean _common, final boolean _recursive) {
    self = _self;
    id = _id;
    name = _name;
    step = _step;
    autoExecute = _autoExecute;
    common = _common;
    recursive = _recursive;
  }

  /**
   * Only the id is set; passing a null Integer fails with a NullPointerException when it is
   * unboxed.
   */
  public ActionDescriptorBean(final Integer _actionId) {
    id = _actionId;
  }

  public ActionDescriptorBean(final ActionDescriptor _actionDescriptor) {
    actionDescriptor = _actionDescriptor;
    id = _actionDescriptor.getId();
    name = _actionDescriptor.getName();
    // Assumes the descriptor has an unconditional result, since getStep is called on it directly.
    step = _actionDescriptor.getUnconditionalResult().getStep();
    autoExecute = _actionDescriptor.getAutoExecute();
    // Global and initial are not derived from the descriptor; they stay false unless set
    // afterwards.
    common = DescriptorHelper.isCommon(_actionDescriptor);
    // For example, an unconditional result with step -1 gives recursive true, while step 3 gives
    // false.
    recursive = step == -1;

  }

  public ActionDescriptor getActionDescriptor() {
    return actionDescriptor;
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

  public URI getSelf() {
    return self;
  }

  public void setSelf(final URI _self) {
    self = _self;
  }

  public boolean isAutoExecute() {
    return autoExecute;
  }

  public void setAutoExecute(final boolean _autoExecute) {
    autoExecute = _autoExecute;
  }

  public boolean isCommon() {
    return common;
  }

  public void setCommon(final boolean _common) {
    common = _common;
  }

  public boolean isGlobal() {
    return global;
  }

  public void setGlobal(final boolean _global) {
    global = _global;
  }

  public boolean isInitial() {
    return initial;
  }

  public void setInitial(final boolean _initial) {
    initial = _initial;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public void setRecursive(final boolean _recursive) {
    recursive = _recursive;
  }

  public int getStep() {
    return step;
  }

  public void setStep(final int _step) {
    step = _step;
  }

  public String getStepName() {
    return stepName;
  }

  public void setStepName(final String _stepName) {
    stepName = _stepName;
  }

  public Collection<WebItemBean> getOperations() {
    return operations;
  }

  public void setOperations(Collection<WebItemBean> _operations) {
    operations = _operations;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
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

  /**
   * The Builder is mutable and can be reused: each build call creates a new bean from the current
   * values, and any field never set passes 0, null or false.
   */
  public static class Builder {

    private int       id;
    private String    name;
    private int       step;
    private URI       self;
    private boolean   autoExecute;
    private boolean   common;
    private boolean   global;
    private boolean   recursive;

    public void setId(final int _id) {
      id = _id;
    }

    public void setName(final String _name) {
      name = _name;
    }

    public void setSelf(final URI _self) {
      self = _self;
    }

    public void setStep(final int _step) {
      step = _step;
    }

    public void setAutoExecute(final boolean _autoExecute) {
      autoExecute = _autoExecute;
    }

    public void setCommon(final boolean _common) {
      common = _common;
    }

    public void setGlobal(final boolean _global) {
      global = _global;
    }

    public void setRecursive(final boolean _recursive) {
      recursive = _recursive;
    }

    public ActionDescriptorBean build() {
      final ActionDescriptorBean bean = new ActionDescriptorBean(self, id, name, step, autoExecute, common, recursive);
      // The constructor has no global parameter, so build sets it afterwards; the Builder has no
      // initial setter, so initial stays false.
      bean.setGlobal(global);

      return bean;
    }

  }
}
