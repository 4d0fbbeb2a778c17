/*
 * Backs the configuration screens of a workflow condition that checks an issue's project against
 * one stored project id, through JIRA's workflow plugin factory hooks. getDescriptorParams copies
 * the submitted requiredProjectId into the condition's arguments. The add screen receives the
 * candidate project map from getProjects. The view screen reads the stored id back through
 * ProjectCondition and resolves it to a Project with the injected ProjectManager. The edit screen
 * fills both the project map and the selected project, so its template can preselect the stored
 * entry.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.garbelia.jira.configurable.CandidateProjectsValuesGenerator;
import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.workflow.condition.ProjectCondition;

import java.util.Map;

/**
 * Factory for {@link ProjectCondition}
 */
public class ProjectConditionWorkflowPluginFactory extends
    AbstractWorkflowPluginFactory implements WorkflowPluginConditionFactory {

  /**
   * Logger
   */
  private static final Logger log =
      Logger.getLogger(ProjectConditionWorkflowPluginFactory.class);

  /**
   * Resolves the stored project id into a Project object for the view and edit screens.
   */
  protected ProjectManager projectManager;

  /**
   * The ProjectManager is passed in by the caller, and no other field needs setting before the
   * screens are rendered.
   */
  public ProjectConditionWorkflowPluginFactory(ProjectManager _projectManager) {
    super();
    this.projectManager = _projectManager;
  }

  /**
   * Return condition args map.
   *
   * @param functionParams
   * @return
   */
  public Map<String, ?> getDescriptorParams(Map functionParams) {
    // Only the requiredProjectId form field is copied into the descriptor arguments, so it is the
    // single value that getSelectedProject can later read back.
    return extractMultipleParams(functionParams, EasyList.build("requiredProjectId"));
  }

  @SuppressWarnings("unchecked")
  /*
     * (non-Javadoc)
     *
     * @see
     * com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForInput
     * (java.util.Map)
     */
  protected void getVelocityParamsForInput(Map velocityParams) {
    // The add screen needs only the list of choices, because no descriptor exists yet to hold a
    // selection.
    velocityParams.put("projects", getProjects());
  }

  /*
     * (non-Javadoc)
     *
     * @see
     * com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForEdit
     * (java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
     */
  protected void getVelocityParamsForEdit(Map velocityParams,
      AbstractDescriptor _descriptor) {
    // Input runs first so that the project list and the selected project both end up in the same
    // map for the edit template.
    getVelocityParamsForInput(velocityParams);
    getVelocityParamsForView(velocityParams, _descriptor);
  }

  /*
     * (non-Javadoc)
     *
     * @see
     * com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForView
     * (java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
     */
  protected void getVelocityParamsForView(Map velocityParams,
      AbstractDescriptor _descriptor) {
    // Fails with IllegalArgumentException before anything is written into velocityParams.
    final ConditionDescriptor conditionDescriptor =
        assertConditionDescriptor(_descriptor);
    velocityParams.put("selectedProject",
        getSelectedProject(conditionDescriptor));
  }

  /**
   * Get the selected project.
   *
   * @param _conditionDescriptor
   * @return
   */
  @SuppressWarnings("unchecked")
  private Project getSelectedProject(ConditionDescriptor _conditionDescriptor) {
    // The stored id is a string, and Long.valueOf throws NumberFormatException if it is null or
    // not numeric, so a condition saved without a project cannot be viewed.
    String projectId =
        ProjectCondition.getSelectedProject(_conditionDescriptor
            .getArgs());
    return projectManager.getProjectObj(Long.valueOf(projectId));
  }

  @SuppressWarnings("unchecked")
  private Map<String, String> getProjects() {
    final CandidateProjectsValuesGenerator vg =
        new CandidateProjectsValuesGenerator();

    // A null argument is passed to the generator, and its result is returned as is, as the map of
    // selectable projects.
    return vg.getValues(null);
  }

  protected static ConditionDescriptor assertConditionDescriptor(
      AbstractDescriptor _descriptor) {
    // Shared by the view and edit paths, both of which read condition arguments.
    if (!(_descriptor instanceof ConditionDescriptor)) {
      throw new IllegalArgumentException(
          "Descriptor must be a ConditionDescriptor.");
    }
    return (ConditionDescriptor) _descriptor;
  }

}
