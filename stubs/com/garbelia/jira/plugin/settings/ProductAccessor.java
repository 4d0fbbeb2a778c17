// Stand-in for the product accessor of another of the maker's plug-ins, which this plug-in's accessor is handed.
package com.garbelia.jira.plugin.settings;

public interface ProductAccessor {
}
