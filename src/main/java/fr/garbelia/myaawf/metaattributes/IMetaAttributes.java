/*
 * Scope names meta attributes can apply to: four action kinds and three step kinds, grouped by
 * DefaultMetaAttributeManager into its lists.
 */
package fr.garbelia.myaawf.metaattributes;

public interface IMetaAttributes
{
	String SCOPE_TYPE_INITIAL_ACTION = "initialAction";

	String SCOPE_TYPE_GLOBAL_ACTION = "globalAction";

	String SCOPE_TYPE_COMMON_ACTION = "commonAction";

	String SCOPE_TYPE_STEP_ACTION = "stepAction";

	String SCOPE_TYPE_INITIAL_STEP = "initialStep";

	String SCOPE_TYPE_NORMAL_STEP = "normalStep";

	String SCOPE_TYPE_FINAL_STEP = "finalStep";

}
