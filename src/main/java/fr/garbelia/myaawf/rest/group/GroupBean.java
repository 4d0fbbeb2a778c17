/*
 * JAXB bean holding a single group name for the JSON output.
 */
package fr.garbelia.myaawf.rest.group;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GroupBean {

	@XmlElement
	private String name;
	
	public GroupBean() {}
	
	public GroupBean(String _name) {
		name = _name;
	}
}
