// Stand-in for the plug-in manager's (UPM) licence error kinds.
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
    EXPIRED
}
