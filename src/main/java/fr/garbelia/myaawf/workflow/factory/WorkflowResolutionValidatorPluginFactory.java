/*
 * Supplies the Velocity parameters for the add, edit and view screens of a resolution-based
 * workflow validator, and turns submitted form values back into descriptor arguments. Edit and
 * view read the stored resolution ids out of the validator descriptor through
 * ResolutionCommentValidator. They then map those ids to resolution objects with the
 * ConstantsManager. The add screen only needs the full list of resolutions.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaawf.workflow.validator.ResolutionCommentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowResolutionValidatorPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory
{

    /**
     * Injected through the constructor and used both for listing every resolution and for
     * resolving single ids.
     */
    protected final ConstantsManager constantsManager;

    public WorkflowResolutionValidatorPluginFactory(final ConstantsManager constantsManager)
    {
        this.constantsManager = constantsManager;
    }

    @Override
    protected void getVelocityParamsForInput(Map velocityParams)
    {
        velocityParams.put("resolutions", Collections.unmodifiableCollection(constantsManager.getResolutions()));
        velocityParams.put("itemSeparator", ",");
    }

    @Override
    protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor)
    {
        // The edit screen needs the full resolution list as well as the current selection, so it
        // starts from the add-screen parameters.
        getVelocityParamsForInput(velocityParams);
        velocityParams.put("resolutionsSelected", getResolutions(getResolutionIds(descriptor)));
    }

    @Override
    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor)
    {
        velocityParams.put("resolutionsSelected", getResolutions(getResolutionIds(descriptor)));
    }

    public Map getDescriptorParams(Map _params)
    {
        // Only the resolutionsSelected form field is carried into the descriptor arguments, which
        // getResolutionIds later reads back.
        return (extractMultipleParams(_params, EasyList.build("resolutionsSelected")));
    }


    /**
     * @param descriptor the validator descriptor
     * @return the list of resolution ids contained in the validator's configuration.
     */
    private List<String> getResolutionIds(AbstractDescriptor descriptor)
    {
        if (!(descriptor instanceof ValidatorDescriptor))
        {
            // Edit and view both pass through here, so any other descriptor kind fails at this
            // check instead of at the cast.
            throw new IllegalArgumentException("Descriptor must be a ValidatorDescriptor.");
        }

        ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) descriptor;
        return ResolutionCommentValidator.getResolutionIds(validatorDescriptor.getArgs());
    }

    /**
     * @param _resolutionIds the resolution ids
     * @return the resolutions matching the given ids
     */
    public List getResolutions(List _resolutionIds)
    {
        // Get all the resolution objects.
        List resolutions = new ArrayList();
        // Builds one entry per id in the given order, keeping duplicates and not filtering the
        // lookup results; a null list fails here.
        Iterator iterator = _resolutionIds.iterator();
        while (iterator.hasNext())
        {
            String resolutionId = (String) iterator.next();
            resolutions.add(constantsManager.getResolution(resolutionId));
        }
        return resolutions;
    }

}
