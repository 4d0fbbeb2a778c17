// Stand-in for the maker's licence client: the licence check a plug-in registers for its key.
package fr.garbelia.jira.apm.api.checker;

public interface LicenseChecker {

    String getPluginKey();

    boolean validateLicense();

    boolean validateLicense(boolean verbose);

    boolean isLicenseSetup();

    String getLicenseDetails();
}
