/*
 * Single-method contract for meta attribute sources; the workflow provider adds its modules in
 * refresh.
 */
package fr.garbelia.myaawf.metaattributes.provider;

public interface MetaAttributesProvider {
    public void refresh();
}
