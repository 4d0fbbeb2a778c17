// Stand-in for the host's Velocity VelocityManager.
package com.atlassian.velocity;

import java.util.Map;

/**
 * Declares only two of the methods of the host's VelocityManager interface, which has further
 * rendering methods.
 */
public interface VelocityManager {

    String getEncodedBody(String templateDirectory, String templateName, String encoding, Map<String, ?> contextParameters);

    String getEncodedBodyForContent(String content, String baseurl, Map<String, ?> contextParameters);
}
