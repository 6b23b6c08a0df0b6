package com.miretro.iconpack.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The apps selected for an icon request, kept on the device until cleared. */
public final class RequestDraft {
    private static final String SELECTED = "selected";
    private final SharedPreferences preferences;

    public RequestDraft(Context context) {
        preferences = context.getSharedPreferences("request_draft", Context.MODE_PRIVATE);
    }

    public Set<String> selected() { return new HashSet<>(preferences.getStringSet(SELECTED, new HashSet<>())); }

    public void select(String component, boolean chosen) {
        Set<String> selected = selected();
        if(chosen) selected.add(component); else selected.remove(component);
        preferences.edit().putStringSet(SELECTED, selected).apply();
    }

    public void clear() { preferences.edit().remove(SELECTED).apply(); }
}
