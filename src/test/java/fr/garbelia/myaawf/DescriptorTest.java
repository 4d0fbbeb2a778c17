/*
 * Loads the plug-in over freshly registered host services, walks every element of its descriptor
 * and checks each reference found. These are class and interface attributes, the text of elements
 * whose names end in -class or are interface, and the locations of resource elements. Classes go
 * through the plug-in loader, so a name that does not load fails the test by exception. Velocity
 * is set to load from the classpath and to log nothing, so a template that does not parse fails
 * too.
 */
package fr.garbelia.myaawf;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.junit.Test;

import com.atlassian.plugin.loaders.PluginDescriptorLoader;

/** Every class the descriptor names loads, every resource it names exists, every Velocity template parses. */
public class DescriptorTest {

    @Test
    public void everyNamedClassLoadsAndEveryResourceExistsAndParses() throws Exception {
        PluginTestSupport.registerHostServices();
        Element root = PluginTestSupport.loadPlugin().getDescriptor().getRootElement();
        VelocityEngine velocity = new VelocityEngine();
        velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        velocity.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
        velocity.init();
        List<Element> elements = new ArrayList<Element>();
        // The tree is flattened depth-first with the root first, so nested modules are checked the
        // same way as top-level ones.
        collect(root, elements);
        for (Element e : elements) {
            for (Object o : e.attributes()) {
                Attribute a = (Attribute) o;
                if (a.getName().equals("class") || a.getName().equals("interface")) {
                    PluginDescriptorLoader.loadClass(a.getValue());
                }
            }
            if (e.getName().endsWith("-class") || e.getName().equals("interface")) {
                PluginDescriptorLoader.loadClass(e.getTextTrim());
            }
            if (e.getName().equals("resource")) {
                String location = e.attributeValue("location");
                if ("i18n".equals(e.attributeValue("type"))) {
                    // An i18n location is a bundle name: i18n.messages becomes
                    // i18n/messages.properties before the lookup.
                    location = location.replace('.', '/') + ".properties";
                }
                assertNotNull("missing resource " + location, getClass().getClassLoader().getResource(location));
                if ("velocity".equals(e.attributeValue("type"))) {
                    // getTemplate parses the template and throws on bad syntax, so this line fails
                    // on a template that exists but does not parse.
                    assertNotNull(velocity.getTemplate(location, "UTF-8"));
                }
            }
        }
    }

    private static void collect(Element e, List<Element> into) {
        into.add(e);
        for (Object child : e.elements()) {
            collect((Element) child, into);
        }
    }
}
