// Stand-in for the product accessor of another of the maker's plug-ins, which this plug-in's accessor is handed.
package fr.garbelia.myaa.product;

public interface ProductAccessor {
}
