/*
 * Tests how product values are built for commerce events. A category is joined from its non-null
 * parts with dots, and the attribute map holds at most five keys. The items built by the factory
 * methods keep their currency and order id. PurchaseItem replaces an empty order id and a null
 * name with "unknown".
 */
package com.igaworks.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.igaworks.adbrix.ProductTypes;
import com.igaworks.adbrix.PurchaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductsTest {

    @Test
    public void aProductKeepsItsJoinedCategoryAndAtMostFiveAttributes() {
        Map<String, String> six = new HashMap<>();
        // The six keys go into a HashMap, which keeps no order, so the kept five must be chosen by
        // sorted key order and not by insertion order.
        for (String key : new String[] {"f", "e", "d", "c", "b", "a"}) six.put(key, key.toUpperCase());

        // fromThree skips the null middle part, so "weapons", null and "swords" join to
        // "weapons.swords".
        ProductBuilder product = ProductBuilder.create("p-1", "Sword", 9.99, 0.5, 2, Action.Kind.CONSUMABLE,
                ProductCategory.fromThree("weapons", null, "swords"), ProductAttributes.of(six));
        assertEquals("weapons.swords", product.getCategory());
        // the five keys first in sorted order stay
        assertEquals(5, product.getAttributes().size());
        // Of the sorted keys a to f, the first five (a to e) are kept and f is dropped.
        assertNull(product.getAttributes().get("f"));
        assertEquals("E", product.getAttributes().get("e"));
        // With five keys already held, a new key "g" is refused and nothing is evicted to make
        // room for it.
        product.addAttribute("g", "G");
        assertNull(product.getAttributes().get("g"));
        product.addAttribute("e", "E2"); // a sixth key is refused, a new value of a kept key is not
        assertEquals("E2", product.getAttributes().get("e"));

        ProductBuilder priced = ProductBuilder.createWithCurrency("p-2", "Shield", 5.0, 0.0, 1, "KRW", null, null)
                .withCategory(ProductCategory.fromFive("a", "b", "c", "d", "e"))
                .addAttribute(null, null).addAttribute("colour", "red");
        assertEquals("KRW", priced.getCurrency());
        assertEquals("a.b.c.d.e", priced.getCategory());
        assertEquals("", priced.getAttributes().get(""));
        assertEquals("red", priced.getAttributes().get("colour"));

        assertEquals("order-1", ProductItem.create("order-1", "p-1", "Sword", 9.99, 2, Action.Kind.CONSUMABLE, "weapons").getOrderId());
        assertEquals("KRW", ProductRecord.create("order-2", "p-2", "Shield", 5.0, 1, "KRW", "armour").getCurrency());
        // An empty order id and a null product name both come back as "unknown", while the price
        // of 1.99 is kept as it was given.
        PurchaseItem purchase = PurchaseItem.create("", "gem-100", null, 1.99, 1, ProductTypes.Type.CONSUMABLE, "gems");
        assertEquals("unknown", purchase.getOrderId());
        assertEquals("unknown", purchase.getProductName());
        assertEquals(1.99, purchase.getPrice(), 0);
        // The public constructor takes no order id and still keeps the price of 2.5.
        assertEquals(2.5, new PurchaseItem("gem-500", "Gems", 2.5, 1, ProductTypes.Type.CONSUMABLE, "gems").getPrice(), 0);
    }
}
