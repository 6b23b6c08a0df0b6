package com.miretro.iconpack;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.ui.AssetImages;
import com.miretro.iconpack.ui.RemoteImage;

import org.json.JSONException;
import org.json.JSONObject;

/** One item: a bundled one by destination and id, or a wallpaper handed over as "remote_item". */
public final class DetailActivity extends ScreenActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Destination destination = destination(Destination.ICONS);
        String remote = getIntent().getStringExtra("remote_item");
        JSONObject item;
        try {
            item = remote != null ? new JSONObject(remote) : repository.find(destination, String.valueOf(getIntent().getStringExtra("id")));
        } catch(JSONException broken) {
            item = null;
        }
        if(item == null) { feedback("This item is no longer available."); finish(); return; }
        shell(PackRepository.title(item), destination.title);
        LinearLayout content = scrolling();
        LinearLayout card = ui.panel(false);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setContentDescription(PackRepository.title(item));
        card.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(remote != null ? 420 : 240)));
        ui.add(content, card, 0);
        if(remote != null) RemoteImage.load(this, image, item.optString("imageUrl"), () -> feedback("The full image could not be loaded."));
        else AssetImages.load(this, image, item.optString("image"), 1200);
        ui.add(content, ui.text(PackRepository.title(item), 22, true), 14);
        String caption = PackRepository.caption(item);
        if(!caption.isEmpty()) ui.add(content, ui.muted(caption, 13), 6);
    }
}
