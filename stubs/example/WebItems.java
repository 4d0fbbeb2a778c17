// Stand-in for the plug-in framework's web interface manager: the descriptor's web-items whose conditions display.
package example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;

public class WebItems implements DynamicWebInterfaceManager {

    private final Document descriptor;

    private final I18nHelper i18n;

    /** Reads the plug-in's descriptor from the class path. */
    public WebItems(I18nHelper _i18n) throws Exception {
        descriptor = new SAXReader().read(getClass().getClassLoader().getResource(PluginDescriptorLoader.DESCRIPTOR));
        i18n = _i18n;
    }

    public Iterable<WebItem> getDisplayableWebItems(String section, Map<String, Object> context) {
        List<WebItem> items = new ArrayList<WebItem>();
        for (Object o : descriptor.getRootElement().elements("web-item")) {
            Element item = (Element) o;
            // Only one condition element is read here, and its invert attribute and any param
            // children are ignored. The framework's own manager also applies inversion, nested
            // conditions and the condition's params.
            Element condition = item.element("condition");
            if (!section.equals(item.attributeValue("section"))) {
                continue;
            }
            if (condition != null) {
                Condition c = (Condition) PluginDescriptorLoader.create(PluginDescriptorLoader.loadClass(condition.attributeValue("class")));
                // This stub always hands init an empty map. The framework's own manager passes the
                // condition's param elements.
                c.init(new HashMap<String, String>());
                if (!c.shouldDisplay(context)) {
                    continue;
                }
            }
            items.add(webItem(item));
        }
        Collections.sort(items, new Comparator<WebItem>() {
            public int compare(WebItem a, WebItem b) {
                return a.getWeight() - b.getWeight();
            }
        });
        return items;
    }

    private WebItem webItem(final Element item) {
        return new WebItem() {
            public String getId() {
                return item.attributeValue("key");
            }

            public String getSection() {
                return item.attributeValue("section");
            }

            public String getStyleClass() {
                return item.elementTextTrim("styleClass");
            }

            public String getLabel() {
                return i18n.getText(item.element("label").attributeValue("key"));
            }

            public String getTitle() {
                return getLabel();
            }

            public String getUrl() {
                return item.elementTextTrim("link");
            }

            public int getWeight() {
                return Integer.parseInt(item.attributeValue("weight", "0"));
            }

            // This stub always returns an empty map. A web item from the framework carries the
            // descriptor's param elements.
            public Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
    }
}
