package com.draviza.sdk.param;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The pay screens' launch values (extra "sdk_params"): pay_way, cp_order_id, product_id,
 * product_name, notify_url, callback_info, role_id, role_name, zone_id, zone_name,
 * onestore_app_id, bool_onestore_debug_enable.
 */
public class SDKParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Serializable> values = new HashMap<>();

    public SDKParams put(String key, Serializable value) {
        values.put(key, value);
        return this;
    }

    /** The value under key, or defaultValue when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }
}
