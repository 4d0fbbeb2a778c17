/*
 * Flattens a plugin web item into a bean whose private fields are bound for XML/JSON through their
 * @XmlElement annotations. The WebItem constructor reads the eight values off the item and hands
 * them to the all-fields constructor, which stores each one as given, including the params map
 * reference.
 */
package fr.garbelia.myaawf.rest.workflow;

import com.atlassian.plugin.web.api.WebItem;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

public class WebItemBean {

    @XmlElement
    private String id;

    @XmlElement
    private String section;

    @XmlElement
    private String styleClass;

    @XmlElement
    private String label;

    @XmlElement
    private String title;

    @XmlElement
    private String url;

    @XmlElement
    private Integer weight;

    @XmlElement
    private Map<String, String> params;

    public WebItemBean (String id, String section, String styleClass, String label, String title
            , String url, Integer weight, Map<String, String> params) {
        this.id = id;
        this.section = section;
        this.styleClass = styleClass;
        this.label = label;
        this.title = title;
        this.url = url;
        this.weight = weight;
        this.params = params;
    }

    /**
     * Delegates to the all-fields constructor in its exact argument order, so any reordering of
     * parameters there must be mirrored here.
     */
    public WebItemBean(WebItem _webItem) {
        this(_webItem.getId(), _webItem.getSection(), _webItem.getStyleClass(), _webItem.getLabel(),
             _webItem.getTitle(), _webItem.getUrl(), _webItem.getWeight(),_webItem.getParams());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WebItemBean{");
        sb.append("id='").append(id).append('\'');
        sb.append(", section='").append(section).append('\'');
        sb.append(", styleClass='").append(styleClass).append('\'');
        sb.append(", label='").append(label).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", weight='").append(weight).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
