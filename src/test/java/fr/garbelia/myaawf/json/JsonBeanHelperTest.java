/*
 * Checks that JsonBeanHelper, obtained with a null argument, fills lists, maps, maps of maps and
 * maps of lists with instances of the requested class.
 */
package fr.garbelia.myaawf.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The JSON parser's lists and maps hold instances of the class asked for. */
public class JsonBeanHelperTest {

    /**
     * Read through its public field, which only compiles because the helper's results are typed as
     * Item.
     */
    public static class Item {
        public String name;
    }

    @Test
    public void listsAndMapsHoldTheRequestedClass() throws Exception {
        JsonBeanHelper helper = JsonBeanHelper.getInstance(null);
        assertEquals("a", helper.getBeanList(Item.class, "[{\"name\":\"a\"}]").get(0).name);
        assertEquals("b", helper.getBeanMap(Item.class, "{\"k\":{\"name\":\"b\"}}").get("k").name);
        assertEquals("c", helper.getBeanHashMapOfHashMap(Item.class, "{\"k\":{\"l\":{\"name\":\"c\"}}}").get("k").get("l").name);
        assertEquals("d", helper.getBeanMapOfList(String.class, Item.class, "{\"k\":[{\"name\":\"d\"}]}").get("k").get(0).name);
    }
}
