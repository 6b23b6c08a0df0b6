/*
 * Shows the pack's wallpaper feed as a searchable grid, and tapping an item opens a detail screen
 * for it. load shows a placeholder and fetches the feed on one background thread through
 * WallpaperRepository. It then hands the result back to the UI thread, where render rebuilds the
 * screen. The fields all, visible and query are shared by render, the grid adapter, the search
 * listener and the click handler: all holds every fetched item, and visible holds the subset
 * matching query. The generation counter ties each fetch to the latest load call so that stale
 * results are dropped, and the query survives recreation through saved state.
 */
package com.miretro.iconpack;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.WallpaperRepository;
import com.miretro.iconpack.ui.RemoteImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Lists this pack's wallpaper feed in a searchable grid. */
public final class WallpapersActivity extends ScreenActivity {
    /**
     * A single background thread, so feed loads run one at a time in call order; onDestroy shuts
     * it down.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Bumped by each load and by onDestroy; a fetch publishes its result only if its captured
     * value still equals this.
     */
    private int generation;
    private List<JSONObject> all = new ArrayList<>();
    /**
     * Items of all that match query; the adapter and the click listener both read this list, so it
     * must be replaced before the adapter is notified.
     */
    private List<JSONObject> visible = new ArrayList<>();
    private String query = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shell("Wallpapers", repository.name());
        // Restores the search text saved in onSaveInstanceState so render can reapply it after
        // recreation.
        if(savedInstanceState != null) query = savedInstanceState.getString("query", "");
        load();
    }

    private void load() {
        // Captures this load's number, so an older fetch finishing later is ignored; pressing
        // retry twice gives 1 then 2, and only result 2 renders.
        int current = ++generation;
        host.removeAllViews();
        ui.add(host, ui.empty("Loading wallpapers", "Connecting to this pack's collection…", ui.cue(repository.cues(Destination.WALLPAPERS), 60, 60)), 0);
        // Treats a missing or JSON-null feed URL as an empty source and passes it to the
        // repository as is.
        String source = repository.pack.isNull("wallpaperFeedUrl") ? "" : repository.pack.optString("wallpaperFeedUrl");
        worker.execute(() -> {
            WallpaperRepository.Result result = new WallpaperRepository(getApplicationContext()).load(source);
            runOnUiThread(() -> {
                // Skips the result if the activity is going away or if a newer load or onDestroy
                // has bumped generation.
                if(!isFinishing() && !isDestroyed() && current == generation) {
                    all = result.items;
                    render(result);
                }
            });
        });
    }

    private void render(WallpaperRepository.Result result) {
        host.removeAllViews();
        // With no items, shows the repository's message plus a retry that reruns load, and builds
        // no grid or search field.
        if(all.isEmpty()) {
            ui.add(host, ui.empty("Wallpapers unavailable", result.message, ui.cue(repository.cues(Destination.WALLPAPERS), 60, 60)), 0);
            TextView retry = ui.action("RETRY →", false, this::load);
            retry.setTag("wallpaper_retry");
            ui.add(host, retry, 8);
            return;
        }

        LinearLayout top = ui.row();
        // Kept in a variable so the search listener can later rewrite it as N OF M; SAVED marks a
        // result that the repository flags as cached.
        TextView count = ui.eyebrow(all.size() + " WALLPAPERS" + (result.cached ? " · SAVED" : ""));
        top.addView(count, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        top.addView(ui.action("RETRY", false, this::load));
        host.addView(top);
        if(!result.message.isEmpty()) ui.add(host, ui.muted(result.message, 11), 2);

        EditText search = ui.search("Search wallpapers or categories");
        search.setTag("wallpaper_search");
        ui.add(host, search, 4);

        GridView grid = new GridView(this);
        grid.setTag("wallpaper_grid");
        Configuration configuration = getResources().getConfiguration();
        // Usable width in dp after 36 dp of margins, divided by font scale so that larger text
        // gives fewer, wider cells. 400 dp at scale 1.0 gives 364, and 364 / 145 leaves 2 columns;
        // at scale 1.3 it gives 280 and 1 column. At least one column is always kept.
        int widthDp = (int)((configuration.screenWidthDp - 36) / configuration.fontScale);
        grid.setNumColumns(Math.max(1, (int)(widthDp / 145f)));
        grid.setVerticalSpacing(ui.dp(12));
        grid.setHorizontalSpacing(ui.dp(12));
        grid.setPadding(0, ui.dp(8), 0, 0);
        BaseAdapter adapter = new BaseAdapter() {
            @Override public int getCount() { return visible.size(); }
            @Override public JSONObject getItem(int position) { return visible.get(position); }
            @Override public long getItemId(int position) { return position; }

            @Override public View getView(int position, View view, ViewGroup parent) {
                LinearLayout item;
                // Builds a cell only when the grid has none to recycle; the image, title and
                // category views are stored in the tag so that reused cells skip building them.
                if(view == null) {
                    item = ui.panel(false);
                    item.setPadding(ui.dp(7), ui.dp(7), ui.dp(7), ui.dp(10));
                    ImageView image = new ImageView(WallpapersActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(218)));
                    TextView title = ui.text("", 13, true);
                    title.setMaxLines(1);
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    ui.add(item, title, 5);
                    TextView category = ui.muted("", 10);
                    ui.add(item, category, 2);
                    item.setTag(new View[] { image, title, category });
                } else item = (LinearLayout)view;
                View[] parts = (View[])item.getTag();
                ImageView image = (ImageView)parts[0];
                TextView title = (TextView)parts[1];
                TextView category = (TextView)parts[2];
                JSONObject wallpaper = getItem(position);
                title.setText(wallpaper.optString("title"));
                category.setText(wallpaper.optString("category"));
                // When a thumbnail fails to load, the callback overwrites this cell's category
                // line with a notice.
                RemoteImage.load(WallpapersActivity.this, image, wallpaper.optString("thumbnailUrl"),
                        () -> category.setText("Preview unavailable · tap to retry"));
                item.setContentDescription(wallpaper.optString("title") + ". Preview wallpaper");
                return item;
            }
        };
        // Filters before the adapter is set so the first layout already reflects a restored query.
        visible = PackRepository.filter(all, query, "");
        grid.setAdapter(adapter);
        // Passes the item as its JSON text together with the WALLPAPERS destination name; position
        // indexes visible, the list the adapter is showing.
        grid.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, DetailActivity.class)
                .putExtra("destination", Destination.WALLPAPERS.name())
                .putExtra("remote_item", visible.get(position).toString())));
        TextView empty = ui.muted("No wallpapers match your search.", 13);
        empty.setGravity(Gravity.CENTER);
        host.addView(empty);
        // The grid shows this label in its place whenever visible is empty.
        grid.setEmptyView(empty);
        host.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Set before the listener is attached, so restoring the text does not fire onTextChanged;
        // visible was already filtered above.
        search.setText(query);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence text, int start, int before, int added) {
                query = text.toString();
                // Each keystroke refilters the full list and replaces visible before notifying the
                // adapter, so the count and the shown items stay in step.
                visible = PackRepository.filter(all, query, "");
                adapter.notifyDataSetChanged();
                count.setText(visible.size() + " OF " + all.size() + " WALLPAPERS" + (result.cached ? " · SAVED" : ""));
            }
            @Override public void afterTextChanged(Editable text) {}
        });
    }

    @Override protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); outState.putString("query", query); }
    /**
     * Incrementing generation first makes any fetch still queued or running discard its result;
     * shutdownNow then stops the worker.
     */
    @Override protected void onDestroy() { generation++; worker.shutdownNow(); super.onDestroy(); }
}
