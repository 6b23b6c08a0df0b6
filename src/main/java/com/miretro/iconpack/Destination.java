package com.miretro.iconpack;

/** The screens the home offers. name() is what travels in the "destination" extra. */
public enum Destination {
    ICONS("Icons"),
    WALLPAPERS("Wallpapers"),
    WIDGETS("Widgets"),
    WATCH_FACES("Watch Faces"),
    ICON_PACKS("Icon Packs"),
    APPLY("Apply"),
    REQUEST("Request Icons"),
    UPDATES("Release Notes");

    public final String title;

    Destination(String title) { this.title = title; }
}
