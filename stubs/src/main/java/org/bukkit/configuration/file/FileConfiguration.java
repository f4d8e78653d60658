// Stand-in for the Minecraft server API (see org.bukkit.Server): a configuration's top-level keys.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;

public class FileConfiguration {
    final Map<String, Object> values = new HashMap<>();

    /**
     * Dotted paths aren't resolved here, unlike Bukkit's nested sections.
     */
    public int getInt(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }
}
