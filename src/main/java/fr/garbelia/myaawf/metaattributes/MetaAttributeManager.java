package fr.garbelia.myaawf.metaattributes;

import fr.garbelia.jira.permission.ApplicationPermission;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeModule;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeValueEditor;
import fr.garbelia.myaawf.metaattributes.provider.MetaAttributesProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Registry of the meta attributes and of their value editors.
 */
public interface MetaAttributeManager
{
	/**
	 * Key of the value editor for boolean meta attributes.
	 */
	String META_VALUE_EDITOR_BOOLEAN_KEY = "editMetaBoolean";

	/**
	 * Key of the value editor for condition meta attributes; it is used prefixed by the plugin
	 * key.
	 */
	String META_VALUE_EDITOR_CONDITION_KEY = "editMetaCondition";

	/**
	 * Key of the value editor for string meta attributes, also the editor for the permission group
	 * attributes.
	 */
	String META_VALUE_EDITOR_STRING_KEY = "editMetaString";
	
	/**
	 * Key of the value editor for user by step meta attributes.
	 */
	String META_VALUE_EDITOR_USERBYSTEP_KEY = "editMetaUserByStep";

	/**
	 * Registers a provider that is refreshed along with the meta attributes.
	 * 
	 * @param _metaAttributesProvider the provider to register
	 */
	public void addMetaAttributesProvider(MetaAttributesProvider _metaAttributesProvider);

	/**
	 * @return the list of action scopes that can receive attributes.
	 */
	List<String> getAllAvailableActionScopes();

	/**
	 * @return the list of step scopes that can receive attributes.
	 */
	List<String> getAllAvailableStepScopes();

	/**
	 * @return the list of scopes that can receive attributes.
	 */
	List<String> getAllAvailableScopes();

	/**
	 * Registers a meta attribute module, replacing any module with the same name.
	 * 
	 * @param _metaAttributeModule : the module containing views and values descriptors.
	 */
	void addMetaAttributeModule(MetaAttributeModule _metaAttributeModule);
	
	/**
	 * Registers each module of the list in order, so the last module with a given name wins.
	 */
	void addMetaAttributeModules(List<MetaAttributeModule> _metaAttributeModules);

	/**
	 * Adds the step meta attributes relative to the given permission.
	 * 
	 * @param _permission the permission
	 */
	void addMetaAttributeForPermission(ApplicationPermission _permission);

	/**
	 * @return the list of metaAttributes that is applicable on a step scope.
	 */
	Collection<MetaAttributeModule> getStepMetaAttributes();

	/**
	 * @return the list of metaAttributes that is applicable on an action scope.
	 */
	Collection<MetaAttributeModule> getActionMetaAttributes();

	/**
	 * Registers a specific meta attribute value editor needed for your meta module.<br/>
	 * 
	 * @param _metaAttributeValueEditor the value editor to register
	 */
	void addMetaAttributeValueEditor(MetaAttributeValueEditor _metaAttributeValueEditor);

	/**
	 * @return map of all meta attribute value editors, by complete key.
	 */
	Map<String, MetaAttributeValueEditor> getMetaAttributeValueEditors();

	/**
	 * @return the value editor ready for rendering (with its html set)
	 */
	MetaAttributeValueEditor getMetaAttributeValueEditor(String _metaAttributeValueEditorKey);

}
