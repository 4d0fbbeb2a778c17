// Stand-in for the maker's licence client (a licence service that cannot be had): a plug-in's product accessor.
package fr.garbelia.jira.apm.api.accessor;

import fr.garbelia.jira.apm.api.product.Product;

public interface LicensedProductAccessor {

    Product getProduct();

    boolean isLicenseValid();

    boolean isLicenseValid(boolean verbose);
}
