/*
 * Finds the launcher activity the manifest declares, starts it through Robolectric on a 360x640 dp
 * xhdpi screen, draws its decor view into a bitmap and saves that as a PNG.
 */
package com.miretro.iconpack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the plain test run): opens the manifest's launcher
 * activity as a launcher would and writes its screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the activity class isn't written
        // into the code.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class is loaded by name and must be an Activity subclass.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the size that setup laid the decor view out to for the configured
        // screen.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path lands under target in the working directory and replaces any earlier
        // picture.
        try(FileOutputStream output = new FileOutputStream("target/home.png")) { picture.compress(Bitmap.CompressFormat.PNG, 100, output); }
    }
}
