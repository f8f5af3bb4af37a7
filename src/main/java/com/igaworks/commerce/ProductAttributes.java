package com.igaworks.commerce;

import android.content.Context;

import com.igaworks.core.CoreLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds at most five key/value pairs in fixed arrays; unused slots stay null.
 */
public class ProductAttributes extends ProductBuilder {

    private static Context context;
    String[] keys = new String[5];
    String[] values = new String[5];

    protected ProductAttributes() {}

    /**
     * customize attribute for the product
     *
     * @param attr attribute of product. it is consist of style of collection that key and value.
     */
    public ProductAttributes(Map<String, String> attr) {
        if(attr != null){
            // Any exception, such as TreeMap rejecting a null key, is swallowed and leaves slots
            // unfilled.
            try {
                // The TreeMap orders keys ascending, so which five survive depends on key order,
                // not insertion order.
                Map<String, String> treeMap = new TreeMap(attr);
                Iterator iterator = treeMap.keySet().iterator();

                int count = 0;
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    keys[count] = key;
                    values[count] = attr.get(key);

                    count++;
                    // Stops once five pairs are stored; when more keys follow, they are dropped and
                    // a QA message is logged.
                    if(count>4){
                        if(iterator.hasNext())
                            CoreLogger.log(context, "IGAW_QA", "IgawCommerceProductAttr parmater counts must set less then 5, data from the 6th to the end gonna be missed!!", CoreLogger.LEVEL_WARN, true);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static ProductAttributes of(Map<String, String> attrs) {
        return new ProductAttributes(attrs);
    }


}
