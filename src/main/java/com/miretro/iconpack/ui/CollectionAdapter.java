package com.miretro.iconpack.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Grid cells for a collection: icon tiles, or cards with a title and caption. */
public final class CollectionAdapter extends BaseAdapter {
    private final ScreenUi ui;
    private final boolean icons;
    private final boolean richCards;
    private List<JSONObject> items = new ArrayList<>();

    public CollectionAdapter(ScreenUi ui, boolean icons, boolean richCards) {
        this.ui = ui;
        this.icons = icons;
        this.richCards = richCards;
    }

    public void submit(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override public int getCount() { return items.size(); }
    @Override public JSONObject getItem(int position) { return items.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override public View getView(int position, View view, ViewGroup parent) {
        LinearLayout cell;
        if(view == null) {
            cell = ui.panel(false);
            cell.setGravity(icons ? Gravity.CENTER_HORIZONTAL : Gravity.START);
            ImageView image = new ImageView(ui.context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Icons get a square tile, rich cards a tall preview and plain cards a wide banner.
            cell.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(icons ? 56 : richCards ? 120 : 96)));
            TextView title = ui.text("", icons ? 11 : 14, !icons);
            title.setMaxLines(icons ? 2 : 1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            if(icons) title.setGravity(Gravity.CENTER);
            ui.add(cell, title, 6);
            TextView caption = ui.muted("", 11);
            ui.add(cell, caption, 2);
            cell.setTag(new View[] { image, title, caption });
        } else cell = (LinearLayout)view;
        View[] parts = (View[])cell.getTag();
        JSONObject item = getItem(position);
        AssetImages.load(ui.context, (ImageView)parts[0], item.optString("image"), 512);
        ((TextView)parts[1]).setText(PackRepository.title(item));
        String caption = icons ? "" : PackRepository.caption(item);
        ((TextView)parts[2]).setText(caption);
        parts[2].setVisibility(caption.isEmpty() ? View.GONE : View.VISIBLE);
        cell.setContentDescription(PackRepository.title(item));
        return cell;
    }
}
