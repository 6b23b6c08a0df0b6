/*
 * Holds two public integer constants for the update package.
 */
package com.miretro.iconpack.updates;

public final class UpdateConstants {
    public static final int FIRST_VALUE = 444348459;

    public static final int SECOND_VALUE = 487289490;
}
