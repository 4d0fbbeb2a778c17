package fr.garbelia.myaawf.workflow.condition;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * A condition class that will only be true if a given variable is present as transient variable.
 * This allows to force a WorkFlow function to be only triggered by setting a transient var in a previous function.
 */
public class FlagCondition implements Condition {

   private final static Logger log = Logger.getLogger(FlagCondition.class);

   @SuppressWarnings("rawtypes")
	public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
	  try {
		  // if flag equals "", the condition is always passed
	      String name = (String) args.get("flag");
	      if (name == null) {
	         throw new IllegalArgumentException("Must specify a 'name' arg specifying name of the variable to check");
	      }
	      if ("".equals(name)) {
	    	  return true;
	      }
	      String actualValue = (String) transientVars.get(name);
	      if (actualValue == null) {
            log.debug("Condition failing; '" +name + " parameter not found");
	         return false;
	      }
	      log.debug("Condition passed; '" +name + " parameter found, with value " + actualValue);
	      return true;
	  } catch (Exception e) {
		  log.error("Exception: " + e, e);
	     return false;
	  }
   }
}
