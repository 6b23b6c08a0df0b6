package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;

/** Up to count bundled images side by side; none for null images. */
public final class PackIconPreview extends LinearLayout {
    public PackIconPreview(Context context, JSONArray images, int count) {
        super(context);
        setGravity(Gravity.CENTER);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        int shown = images == null ? 0 : Math.min(count, images.length());
        for(int index = 0; index < shown; index++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            AssetImages.load(context, image, images.optString(index), 512);
            addView(image, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
