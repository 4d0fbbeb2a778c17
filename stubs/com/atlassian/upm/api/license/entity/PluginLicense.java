// Stand-in for the plug-in manager's (UPM) licence of a plug-in.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {

    boolean isValid();

    boolean isEvaluation();

    Option<LicenseError> getError();

    String getDescription();
}
