package fr.garbelia.myaawf.workflow.validator;

import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.util.Collection;

/**
 * Override the AVersionSelectionValidator to check the fix versions of the
 * issue.
 * 
 */
public class FixVersionSelectionValidator extends AVersionSelectionValidator {

    /** Getting the version field id: "fixVersions" */
    @Override
    protected String getVersionFieldId() {
        // This must match the key under which fix versions appear in the issue's modified fields,
        // or pending edits are ignored.
        return "fixVersions";
    }

    /** Gets the fix versions of the issue. */
    @Override
    @SuppressWarnings("unchecked")
    protected Collection getVersions() {
        return getIssue().getFixVersions();
    }

    /** make descriptor for workflow module section. */
    public static ValidatorDescriptor makeDescriptor(String selectedCount) {
        // The class name passed here decides which version field the configured limit applies to.
        return makeDescriptor(selectedCount, FixVersionSelectionValidator.class.getName());
    }

}
