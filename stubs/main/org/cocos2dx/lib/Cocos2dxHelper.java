// Stand-in for the cocos2d-x engine's helper: it keeps the values that the app stores for the
// engine, which the engine side reads back with getStringForKey.
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxHelper {
    /**
     * In memory only, while cocos2d-x stores these values in SharedPreferences.
     */
    private static final Map<String, String> values = new HashMap<>();

    public static void setStringForKey(String key, String value) {
        values.put(key, value);
    }

    public static String getStringForKey(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
