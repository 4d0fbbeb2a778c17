// Stand-in for the host's (Atlassian core) ClassLoaderUtils.
package com.atlassian.core.util;

public class ClassLoaderUtils {

    /** Loads the class through the calling class's loader. */
    public static Class loadClass(String _className, Class _callingClass) throws ClassNotFoundException {
        return Class.forName(_className, true, _callingClass.getClassLoader());
    }
}
