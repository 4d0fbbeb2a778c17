package fr.garbelia.myaawf.workflow.validator;

import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.util.Collection;

/**
 * Override the AVersionSelectionValidator to check the affected versions of the
 * issue.
 * 
 */
public class AffectedVersionSelectionValidator extends AVersionSelectionValidator {

    /** Getting the version field id: "versions" */
    @Override
    protected String getVersionFieldId() {
        // This must match the key under which affected versions appear in the issue's modified
        // fields, or pending edits are ignored.
        return "versions";
    }

    /** Gets the affected versions of the issue. */
    @Override
    @SuppressWarnings("unchecked")
    protected Collection getVersions() {
        return getIssue().getAffectedVersions();
    }

    /** make descriptor for workflow module section. */
    public static ValidatorDescriptor makeDescriptor(String selectedCount) {
        // The class name passed here decides which version field the configured limit applies to.
        return makeDescriptor(selectedCount, AffectedVersionSelectionValidator.class.getName());
    }

}
