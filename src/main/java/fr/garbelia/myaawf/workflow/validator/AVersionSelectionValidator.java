package fr.garbelia.myaawf.workflow.validator;

import com.garbelia.jira.workflow.function.ATransitionValidator;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.project.version.Version;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Collection;
import java.util.Map;

/**
 * This abstract class is used to validate an issue's versions.
 * No more than the configured number of versions (field depends on the implementation) can be selected.
 *  
 */
public abstract class AVersionSelectionValidator extends ATransitionValidator {

    /** The argument that must be set by implementations */
    public static final String SELECTED_COUNT_KEY = "selectedCount";

    /** The maximum number of versions allowed to validate the transition */
    protected int requiredCount;

    /** 
     * Init some parameters
     * 
     * @param transientVars
     * @param args
     * @param ps
     * @throws InvalidInputException
     * @throws WorkflowException
     */
    public void initParams(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        // The limit is re-read from args on every validation, so a changed workflow argument takes
        // effect on the next transition.
        super.init(transientVars, args, ps);
        requiredCount = getRequiredCount(args);
    }

    /**
     * Checks that the issue does not contain more versions than allowed.
     * 
     * @param transientVars the workflow variables
     * @param ps the properties
     * @param args the arguments
     * @throw InvalidInputException
     * @throw WorkflowException
     */
    @Override
    public void doValidate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        if (!ProductImpl.getInstance().isLicenseValid()) {
            return;
        }
        // Must run before validateSelection(), which compares against requiredCount.
        initParams(transientVars, args, ps);
        validateSelection();
    }

    /** Validates the number of versions selected */
    protected void validateSelection() {
        Collection<Version> versions = null;
        int versionCount = 0;
        // Retrieve the values that are going to be updated on the issue 
        Map<String, ModifiedValue> modifiedFields = getIssue().getModifiedFields();
        if (modifiedFields != null) {
            // A value pending on the transition takes precedence over the stored versions. For
            // example, with one stored version and three being set, three is counted.
            ModifiedValue modifiedVersions = modifiedFields.get(getVersionFieldId());
            if (modifiedVersions != null) {
                versions = (Collection) modifiedVersions.getNewValue();
            }
        }
        // If the version field is not in modifiedFields, then we get the versions of the issue
        if (versions != null) {
            // An empty pending collection counts as 0 and does not fall back to the stored
            // versions.
            versionCount = versions.size();            
        } else {
            versionCount = getVersions().size();
        }

        // Check if the configured number of versions is exceeded.
        if (versionCount > requiredCount) {            
            setError(getVersionFieldId(), "validator.message.version.count.exceed");
        }
    }

    /**
     * Get the maximum number of versions allowed for the transition.
     * 
     * @param args The arguments
     * @return the maximum number of versions
     */
    public static int getRequiredCount(Map args) throws WorkflowException {
        // A missing or non-numeric selectedCount ends in a WorkflowException, so this initial 1 is
        // never returned.
        int requiredCount = 1;
        try {
            requiredCount = Integer.valueOf((String) args.get(SELECTED_COUNT_KEY));
        } catch (Exception e) {
            log.error("Non Numeric Argument in " + AVersionSelectionValidator.class.getSimpleName(), e);
            throw new WorkflowException(e);
        }
        return requiredCount;
    }

    /** Getting the version field id. */
    protected abstract String getVersionFieldId();

    /** Gets the versions for the issue. */
    protected abstract Collection getVersions();

    
}
