package fr.garbelia.myaawf.workflow.validator;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.util.I18nHelper;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.ofbiz.core.entity.GenericValue;

/**
 * Requires a comment when the transition sets one of the selected resolutions.
 */
public class ResolutionCommentValidator extends ATransitionFunction implements Validator
{
	protected static final Logger log = Logger.getLogger(ResolutionCommentValidator.class);
	
    protected List<String> resolutionIds = null; 

    /** {@inheritDoc} */
    public void validate(Map transientVars, Map args, PropertySet ps)
    	throws InvalidInputException, WorkflowException
    {
    	// check license
    	if (!ProductImpl.getInstance().isLicenseValid())
    		return;
    	
    	I18nHelper i18nBean = this.getI18nBean();
    	this.setIssue(this.getIssue(transientVars));

    	// The ids are parsed only on the first call. Later calls on the same instance keep that
    	// first list, whatever args they receive.
    	this.initResolutionIds(args);

    	String issueValue = null;
    	String modifiedValue = null;

    	Resolution resolution = getIssue().getResolutionObject();
    	if (resolution != null)
    		issueValue = resolution.getId();

    	Resolution targetResolution = getTargetResolution();
	    // When the transition sets no resolution, the comment check is skipped and only a warning
	    // is logged.
	    if (targetResolution == null) 
	    	// the target resolution is unknown, the comment is not checked
	    	log.warn(i18nBean.getText("myaawf.workflow.validator.resolution.error.field.missing.validation.unevaluated"));
	    else
	    {
	    	modifiedValue = targetResolution.getId();
	    	if (modifiedValue != null)
	    		issueValue = modifiedValue;

	    	// The resolution the transition sets overrides the issue's current one. A comment is
	    	// required only when the resulting id is in the configured list.
	    	if (this.getResolutionIds().contains(issueValue.toString()))
	    		performSecondValidationOnComment(transientVars, args, ps, i18nBean, targetResolution);
	    }	    	
    }
    
    /**
     * Get the modified resolution from the transient var set during 
     * resolution field modification.
     * 
     * @return The new resolution set on the resolution field. Returns null if nothing is defined.
     */
    private Resolution getTargetResolution()
    {
    	Resolution resolution = null;
    	Object oResolution = this.getValueOfModifiedField("resolution");
    	if (oResolution != null)
    	{
    		String resolutionId = null;
    		if (oResolution instanceof Resolution)
    		{
    			resolution = (Resolution) oResolution;
    		}
    		else
    		{	// otherwise a GenericValue holding the resolution id
	    		// Anything that is not a Resolution is cast to GenericValue, and its "id" is
	    		// looked up through the constants manager.
	    		GenericValue gvResolution = (GenericValue) oResolution;
	    		resolutionId = gvResolution.getString("id");
	    		resolution = ComponentAccessor.getConstantsManager().getResolution(resolutionId);
    		}
	    }    	
    	return resolution;
    }

	/**
	 * Checks that a comment is given for the transition.
	 * 
	 * @param transientVars
	 * @param args
	 * @param ps
	 * @param i18nBean
	 * @param resolution
	 * @throws InvalidInputException
	 * @throws WorkflowException
	 */
	protected void performSecondValidationOnComment(Map transientVars, Map args, PropertySet ps, I18nHelper i18nBean, Resolution resolution)
		throws InvalidInputException, WorkflowException
	{
		String comment = (String) transientVars.get("comment");
		// A missing comment becomes "", so it is treated like an empty one. There is no trim, so a
		// comment of only spaces passes.
		comment = TextUtils.noNull(comment);
		if (comment.equals(""))
		{
			// empty comment
			setError("comment", "myaawf.workflow.validator.message.nocomment");
			throw new InvalidInputException(i18nBean.getText("myaawf.workflow.validator.message.nocomment.for.resolution", resolution.getNameTranslation(i18nBean)));
		}
	}    
   
	/**
	 * @return the resolutionIds
	 */
	public List<String> getResolutionIds()
	{
		return resolutionIds;
	}

	/**
	 * @param _args
	 */
	public void initResolutionIds(Map _args)
	{
		if (resolutionIds == null)
			resolutionIds = getResolutionIds(_args);
	}
	
	public static List<String> getResolutionIds(Map _args)
	{
		List<String> resolutionIds = new ArrayList<String>();
		
        // Without this arg the list is empty and no resolution requires a comment.
        String arg = (String) _args.get("resolutionsSelected");
        if (arg != null)
        {
            // StringTokenizer skips empty tokens and keeps spaces: "1,,3" gives ["1","3"], while
            // "1, 2" gives ["1"," 2"].
            StringTokenizer st = new StringTokenizer(arg, ",");
            while (st.hasMoreTokens())
            	resolutionIds.add(st.nextToken());
        }
        return resolutionIds;
	}

    public static ValidatorDescriptor makeDescriptor(String _resolutionIds)
    {
        // Type "class" makes the workflow create the validator from the "class.name" arg.
        ValidatorDescriptor validatorDescriptor = DescriptorFactory.getFactory().createValidatorDescriptor();
        validatorDescriptor.setType("class");
        validatorDescriptor.getArgs().put("class.name", ResolutionCommentValidator.class.getName());
        validatorDescriptor.getArgs().put("resolutionsSelected", _resolutionIds);  // comma is used as a delimitator in the args !
        return validatorDescriptor;
    }
}
