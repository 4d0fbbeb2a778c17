// Stand-in for the maker's licence client: a licensed product.
package fr.garbelia.jira.apm.api.product;

public interface Product {

    String getPluginKey();

    boolean isLicenseValid();

    boolean isLicenseValid(boolean verbose);

    boolean isRefreshServicesOnEnable();

    boolean isRefreshListenersOnEnable();
}
