// Stand-in for the host's Velocity manager, handing on to Apache Velocity 1.7 (templates from the class path).
package com.atlassian.velocity;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class DefaultVelocityManager implements VelocityManager {

    private final VelocityEngine engine = new VelocityEngine();

    public DefaultVelocityManager() {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
        engine.init();
    }

    @Override
    public String getEncodedBody(String templateDirectory, String templateName, String encoding, Map<String, ?> contextParameters) {
        StringWriter out = new StringWriter();
        engine.getTemplate(templateDirectory + templateName, encoding).merge(context(contextParameters), out);
        return out.toString();
    }

    @Override
    public String getEncodedBodyForContent(String content, String baseurl, Map<String, ?> contextParameters) {
        VelocityContext context = context(contextParameters);
        context.put("baseurl", baseurl);
        StringWriter out = new StringWriter();
        engine.evaluate(context, out, "content", content);
        return out.toString();
    }

    private static VelocityContext context(Map<String, ?> contextParameters) {
        VelocityContext context = new VelocityContext();
        for (Map.Entry<String, ?> entry : contextParameters.entrySet()) {
            context.put(entry.getKey(), entry.getValue());
        }
        return context;
    }
}
