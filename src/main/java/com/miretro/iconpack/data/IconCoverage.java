package com.miretro.iconpack.data;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The launcher components that the pack's "componentMappings" give an icon. */
public final class IconCoverage {
    private static final String NAME = "[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*";
    private final Set<String> components = new HashSet<>();

    private IconCoverage() {}

    public static IconCoverage load(Context context) {
        IconCoverage coverage = new IconCoverage();
        JSONArray mappings = new PackRepository(context).pack.optJSONArray("componentMappings");
        for(int i = 0; mappings != null && i < mappings.length(); i++) {
            JSONObject mapping = mappings.optJSONObject(i);
            String component = canonical(mapping == null ? "" : mapping.optString("component"));
            if(!component.isEmpty()) coverage.components.add(component);
        }
        return coverage;
    }

    /**
     * "package/class" with the class written in full, from that form, the short ".Class" form or
     * appfilter's "ComponentInfo{…}"; "" for anything else.
     */
    public static String canonical(String component) {
        String value = component == null ? "" : component.trim();
        if(value.startsWith("ComponentInfo{") && value.endsWith("}")) value = value.substring(14, value.length() - 1);
        ComponentName name = ComponentName.unflattenFromString(value);
        if(name == null || !name.getPackageName().matches(NAME) || !name.getClassName().matches(NAME)) return "";
        return name.flattenToString();
    }

    public boolean covers(String component) { return components.contains(canonical(component)); }
}
