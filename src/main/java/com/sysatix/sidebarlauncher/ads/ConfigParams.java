/*
 * Holds string settings by key and reads them back as ints. getInt returns def for a missing key
 * or a value that does not parse: for example, "5" gives 5, but "5a" or a null value gives def.
 */
package com.sysatix.sidebarlauncher.ads;

import android.text.TextUtils;

import java.util.HashMap;

public class ConfigParams {

    public HashMap<String, String> values = new HashMap<String, String>();
    
    public int getInt(String key, int def) {
        if (values != null && values.containsKey(key)) {
            String v = values.get(key);
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
            }
        }
        
        return def;
    }
    
    public void put(String key, String value) {
        // put ignores empty or null keys and values, so it can never store an empty string.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        
        values.put(key, value);
    }
}
