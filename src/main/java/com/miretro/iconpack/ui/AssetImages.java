package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the pack's bundled images, named relative to assets/pack/. */
public final class AssetImages {
    private AssetImages() {}

    /** Decodes at most maxSize pixels on the longest side; a missing image leaves the view empty. */
    public static void load(Context context, ImageView imageView, String name, int maxSize) {
        imageView.setImageDrawable(null);
        if(name == null || name.isEmpty()) return;
        String path = "pack/" + name;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try(InputStream input = context.getAssets().open(path)) { BitmapFactory.decodeStream(input, null, options); }
            int sample = 1;
            while(Math.max(options.outWidth, options.outHeight) / sample > maxSize) sample *= 2;
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            try(InputStream input = context.getAssets().open(path)) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(input, null, options));
            }
        } catch(IOException missing) {
            // An image the pack doesn't ship leaves the view empty.
        }
    }
}
