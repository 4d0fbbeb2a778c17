package fr.garbelia.myaawf.rest;

/**
 * Base of the REST resources: holds the helper that checks login, rights and licence.
 */
public abstract class AbstractResource {

	protected final ResourcesHelper resourcesHelper;

	public AbstractResource(ResourcesHelper _resourcesHelper) {
		resourcesHelper = _resourcesHelper;
	}
}
