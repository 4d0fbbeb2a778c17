/*
 * Registry of meta attribute modules keyed by case-insensitive name and of value editors keyed by
 * complete key, with three scope lists built on first use. Reading step or action attributes first
 * calls refresh, which re-registers the built-in attributes and two attributes per application
 * permission, then refreshes each provider. It then keeps the modules whose scopes overlap the
 * requested ones. Because modules are keyed by name, re-registering replaces entries rather than
 * duplicating them.
 */
package fr.garbelia.myaawf.metaattributes;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.permission.ApplicationPermission;
import fr.garbelia.jira.permission.ApplicationPermissionManager;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeModule;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeValueEditor;
import fr.garbelia.myaawf.metaattributes.provider.MetaAttributesProvider;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class DefaultMetaAttributeManager implements MetaAttributeManager
{

	/**
	 * Queried for all permissions on every refresh.
	 */
	protected ApplicationPermissionManager applicationPermissionManager;

	/**
	 * Null until the first provider is added; refresh skips providers while it is null.
	 */
	private List<MetaAttributesProvider> metaAttributesProviders;

	private List<String> allAvailableScopes;

	private List<String> availableActionScopes;

	private List<String> availableStepScopes;

	/**
	 * Created only by addMetaAttributeModule, so it is null until a module is added; refresh adds
	 * modules before anything reads it.
	 */
	private Map<String, MetaAttributeModule> metaAttributeModules;

	private Map<String, MetaAttributeValueEditor> metaAttributeValueEditors;

	private Product product;

	/**
	 * Plugin key plus ":", prepended to editor keys to form complete keys; with plugin key "p" the
	 * string editor becomes "p:editMetaString".
	 */
	private String metaEditorPrefix;

	public DefaultMetaAttributeManager(ApplicationPermissionManager _applicationPermissionManager)
	{

		this.applicationPermissionManager = _applicationPermissionManager;
		this.product = ProductImpl.getInstance();
		this.metaEditorPrefix = product.getPluginKey() + ":";
	}

	@Override
	public void addMetaAttributesProvider(MetaAttributesProvider _metaAttributesProvider)
	{
		// Duplicates are kept, and each entry is refreshed on every refresh.
		if (metaAttributesProviders == null)
		{
			metaAttributesProviders = new ArrayList<MetaAttributesProvider>();
		}
		metaAttributesProviders.add(_metaAttributesProvider);
	}

	@Override
	public List<String> getAllAvailableActionScopes()
	{
		// Built once; later calls return the same list object, so any change a caller makes to it
		// stays.
		if (availableActionScopes == null)
		{
			availableActionScopes = new ArrayList<String>();
			availableActionScopes.add(IMetaAttributes.SCOPE_TYPE_INITIAL_ACTION);
			availableActionScopes.add(IMetaAttributes.SCOPE_TYPE_GLOBAL_ACTION);
			availableActionScopes.add(IMetaAttributes.SCOPE_TYPE_COMMON_ACTION);
			availableActionScopes.add(IMetaAttributes.SCOPE_TYPE_STEP_ACTION);
		}
		return availableActionScopes;
	}

	@Override
	public List<String> getAllAvailableStepScopes()
	{
		if (availableStepScopes == null)
		{
			availableStepScopes = new ArrayList<String>();
			availableStepScopes.add(IMetaAttributes.SCOPE_TYPE_INITIAL_STEP);
			availableStepScopes.add(IMetaAttributes.SCOPE_TYPE_NORMAL_STEP);
			availableStepScopes.add(IMetaAttributes.SCOPE_TYPE_FINAL_STEP);
		}
		return availableStepScopes;
	}

	@Override
	public List<String> getAllAvailableScopes()
	{
		if (allAvailableScopes == null)
		{
			allAvailableScopes = new ArrayList<String>();
			// Seven entries: the four action scopes, then the three step scopes.
			allAvailableScopes.addAll(getAllAvailableActionScopes());
			allAvailableScopes.addAll(getAllAvailableStepScopes());
		}
		return allAvailableScopes;
	}

	@Override
	public void addMetaAttributeModule(MetaAttributeModule _metaAttributeModule)
	{
		if (metaAttributeModules == null)
		{
			// Names that differ only in case share one entry, and values iterate in
			// case-insensitive name order.
			metaAttributeModules = new TreeMap<String, MetaAttributeModule>(String.CASE_INSENSITIVE_ORDER);
		}
		// The last module registered under a name wins.
		metaAttributeModules.put(_metaAttributeModule.getName(), _metaAttributeModule);
	}

	@Override
	public void addMetaAttributeModules(List<MetaAttributeModule> _metaAttributeModules)
	{
		for (MetaAttributeModule metaAttributeModule : _metaAttributeModules)
		{
			addMetaAttributeModule(metaAttributeModule);
		}
	}

	/**
	 * This method selects meta depending on given scopes.
	 * 
	 * @param _scopes : the scopes to match
	 * @return the metaattributes applied on the given scopes.
	 */
	@SuppressWarnings("unchecked")
	protected Collection<MetaAttributeModule> getMetaAttributesByScope(final List<String> _scopes)
	{
		// Rebuilds the built-in and permission modules first, which also guarantees the map exists
		// before it is read.
		refresh();

		// Returns a new collection of the matches, in the map's name order.
		return CollectionUtils.select(getMetaAttributeModules(),
				new Predicate()
				{

					@Override
					public boolean evaluate(Object _item)
					{
						MetaAttributeModule metaAttributeModule = (MetaAttributeModule) _item;
						// A module is kept if any of its scopes is in the list; one with both step
						// and action scopes appears in both results.
						return !Collections.disjoint(metaAttributeModule.getAllApplicableScopes(), _scopes);
					}
				});
	}

	@Override
	public Collection<MetaAttributeModule> getStepMetaAttributes()
	{
		return getMetaAttributesByScope(getAllAvailableStepScopes());
	}

	@Override
	public Collection<MetaAttributeModule> getActionMetaAttributes()
	{
		return getMetaAttributesByScope(getAllAvailableActionScopes());
	}

	protected Collection<MetaAttributeModule> getMetaAttributeModules()
	{
		// The map's live values view, not a copy.
		return metaAttributeModules.values();
	}

	/**
	 * Runs on every step or action read. A module registered under a built-in name is overwritten
	 * by the next read, and modules for permissions no longer listed are never removed.
	 */
	protected void refresh()
	{
		// Adding all supported default standards attributes.

		// Actions attributes
		addMetaAttributeModule(new MetaAttributeModule("jira.field.resolution.exclude").appendDescription("").appendScopes(getAllAvailableActionScopes()).appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_STRING_KEY));
		addMetaAttributeModule(new MetaAttributeModule("jira.field.resolution.include").appendDescription("").appendScopes(getAllAvailableActionScopes()).appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_STRING_KEY));

		// Steps attributes
		addMetaAttributeModule(new MetaAttributeModule("jira.i18n.title").appendDescription("").appendScopes(getAllAvailableStepScopes()).appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_STRING_KEY));
		addMetaAttributeModule(new MetaAttributeModule("jira.i18n.submit").appendDescription("").appendScopes(getAllAvailableStepScopes()).appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_STRING_KEY));
		// Uses the boolean editor; the other built-ins use the string or condition editor.
		addMetaAttributeModule(new MetaAttributeModule("jira.issue.editable").appendDescription("").appendScopes(getAllAvailableStepScopes()).appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_BOOLEAN_KEY));

		// Minyaa ones
		addMetaAttributeModule(new MetaAttributeModule("minyaa.jira.issue.deletable").appendDescription("").appendScopes(getAllAvailableStepScopes()).appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_CONDITION_KEY));
		addMetaAttributeModule(new MetaAttributeModule("minyaa.jira.issue.workable").appendDescription("").appendScopes(getAllAvailableStepScopes()).appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_CONDITION_KEY));


		// "jira.permission."*group : for each jira permission ...
		Collection<ApplicationPermission> applicationPermissions = this.applicationPermissionManager.getAllApplicationPermissions();
		// Each permission yields two modules; short name "x" gives "jira.permission.x.group" and
		// "jira.permission.subtasks.x.group".
		addMetaAttributeModules(getMetaAttributeForPermissions("jira.permission.", applicationPermissions));
		// "jira.permission.subtasks."*group : for each jira permission ...
		addMetaAttributeModules(getMetaAttributeForPermissions("jira.permission.subtasks.", applicationPermissions));

		// Let each registered provider refresh its own meta attributes
		if (metaAttributesProviders != null)
		{
			// Providers are refreshed after the built-ins are registered.
			for (MetaAttributesProvider metaAttributesProvider : metaAttributesProviders)
			{
				metaAttributesProvider.refresh();
			}
		}
	}

	protected List<MetaAttributeModule> getMetaAttributeForPermissions(final String _metaPreffix, final Collection<ApplicationPermission> _permissions)
	{
		List<MetaAttributeModule> metaAttributesForPermissions = new ArrayList<MetaAttributeModule>();
		MetaAttributeModule meta;
		for (ApplicationPermission applicationPermission : _permissions)
		{
			meta = getMetaAttributeForPermission(_metaPreffix, applicationPermission);
			// Every permission module built on this path gets the string editor key.
			meta.appendValueEditorKey(this.metaEditorPrefix + META_VALUE_EDITOR_STRING_KEY);
			metaAttributesForPermissions.add(meta);
		}
		return metaAttributesForPermissions;
	}

	@Override
	public void addMetaAttributeForPermission(final ApplicationPermission _permission)
	{
		// These modules get no editor key here; the next refresh replaces them by name with ones
		// carrying the string editor key while the permission is still listed.
		addMetaAttributeModule(getMetaAttributeForPermission("jira.permission.", _permission));
		addMetaAttributeModule(getMetaAttributeForPermission("jira.permission.subtasks.", _permission));
	}

	protected MetaAttributeModule getMetaAttributeForPermission(final String _metaPreffix, final ApplicationPermission _applicationPermission)
	{
		String permissionShortName = _applicationPermission.getShortName();
		String metaAttributeName = _metaPreffix + permissionShortName + ".group";
		// Applies to step scopes only and is marked not unique.
		MetaAttributeModule meta = new MetaAttributeModule(metaAttributeName).appendScopes(getAllAvailableStepScopes());
		meta.setUnique(false);
		return meta;
	}

	@Override
	public void addMetaAttributeValueEditor(final MetaAttributeValueEditor _metaAttributeValueEditor)
	{
		// A second editor with the same complete key replaces the first.
		String completeKey = _metaAttributeValueEditor.getDescriptor().getCompleteKey();
		getMetaAttributeValueEditors().put(completeKey, _metaAttributeValueEditor);
	}

	@Override
	public Map<String, MetaAttributeValueEditor> getMetaAttributeValueEditors()
	{
		if (metaAttributeValueEditors == null)
		{
			metaAttributeValueEditors = new HashMap<String, MetaAttributeValueEditor>();
		}
		return metaAttributeValueEditors;
	}

	/**
	 * This helper method returns the MetaAttributeValueEditor with its html set from its descriptor.
	 */
	@Override
	public MetaAttributeValueEditor getMetaAttributeValueEditor(String _valueEditorKey)
	{
		// The key must be a registered complete key, such as metaEditorPrefix +
		// META_VALUE_EDITOR_STRING_KEY; otherwise get returns null and the next line throws
		// NullPointerException.
		MetaAttributeValueEditor editor = getMetaAttributeValueEditors().get(_valueEditorKey);
		// The html is reset from the descriptor on every call, on the shared registered instance.
		editor.setHtml(editor.getDescriptor().getValueEditor());
		return editor;
	}

}
