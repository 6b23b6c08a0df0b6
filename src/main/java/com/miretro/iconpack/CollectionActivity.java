/*
 * Shows one destination's items as one of three layouts: an empty-state message, a single featured
 * watch card, or a searchable grid with category tabs. onCreate loads the full list into all and
 * renders it. Search edits and tab taps update query and category and re-run filter, which
 * refreshes the adapter, count label and no-match view. For watch faces, a background worker
 * refreshes the online feed, and the screen re-renders on the UI thread only when the items
 * changed. Query, category and scroll position are saved across recreation.
 */
package com.miretro.iconpack;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.WatchCatalogRepository;
import com.miretro.iconpack.ui.AssetImages;
import com.miretro.iconpack.ui.CollectionAdapter;
import com.miretro.iconpack.ui.WatchDialCue;

import java.util.Locale;

import org.json.JSONObject;

public class CollectionActivity extends ScreenActivity {
    /**
     * The full unfiltered list; filter reads it on every pass, and refreshCatalog replaces it when
     * the feed brings changes.
     */
    private java.util.List<JSONObject> all;
    /**
     * These views exist only in the grid layout; grid and adapter are null in the empty and
     * featured layouts, and filter is only reached from that layout.
     */
    private CollectionAdapter adapter; private GridView grid; private TextView count; private View noResults;
    /**
     * refreshing stops a second feed refresh from starting while one is still running.
     */
    private String category="",query=""; private Destination destination; private boolean refreshing;
    /**
     * With a single thread, refreshes run one at a time; onDestroy shuts it down.
     */
    private final java.util.concurrent.ExecutorService catalogWorker=java.util.concurrent.Executors.newSingleThreadExecutor();

    private void emptyCollection(){
        LinearLayout content=scrolling(); View art=null; String title; String body;
        // The default branch covers ICONS and any destination not listed, and it has no artwork.
        switch(destination){default: title="No icons supplied"; body="This pack has no library artwork available yet."; break;
            case WALLPAPERS: art=ui.cue(repository.cues(destination),60,60); title="No wallpapers yet"; body="Wallpapers for this pack will appear here when available."; break;
            case WIDGETS: art=ui.cue(repository.cues(destination),60,60); title="No widget previews yet"; body="Clock, battery and other widget previews will appear here when available."; break;
            case WATCH_FACES: art=new WatchDialCue(this,theme); title="No watch faces listed yet"; body="Explore Wear OS designs here when the collection is available."; break;
            case ICON_PACKS: art=ui.cue(repository.promotion("iconPacks").optJSONArray("images"),60,60); title="No other packs listed yet"; body="Discover more collections here when they become available."; break;}
        // A watch or pack destination gets its own label; any other gets "YOUR " plus its
        // uppercased title.
        ui.add(content,ui.eyebrow(destination==Destination.WATCH_FACES?"WEAR OS COLLECTION":destination==Destination.ICON_PACKS?"MORE FROM "+repository.publisher():"YOUR "+destination.title.toUpperCase(Locale.ROOT)),0);
        ui.add(content,ui.empty(title,body,art),12);
        if(destination==Destination.WIDGETS) ui.add(content,ui.muted("Preview catalog · no installable widgets supplied.",11),12);
        if(destination==Destination.ICON_PACKS) ui.add(content,ui.muted("Current pack: "+repository.name(),11),12);
    }

    /** A spacious storefront treatment for a single watch product. */
    private void featuredWatch(JSONObject product){
        LinearLayout content=scrolling(); ui.add(content,ui.eyebrow("WEAR OS COLLECTION"),0);
        LinearLayout feature=ui.panel(true); feature.setTag("featured_product");
        ImageView hero=new ImageView(this); hero.setScaleType(ImageView.ScaleType.FIT_CENTER);
        hero.setContentDescription(PackRepository.title(product));
        // The hero height is the screen width minus 64, clamped to 200–340 dp. A 360 dp screen
        // gives 296, a 600 dp screen gives 340, and a 240 dp screen gives 200.
        int heroHeight=Math.min(340,Math.max(200,getResources().getConfiguration().screenWidthDp-64));
        feature.addView(hero,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ui.dp(heroHeight)));
        AssetImages.load(this,hero,product.optString("image"),1200);
        if(!product.optString("status").isEmpty())ui.add(feature,ui.eyebrow(product.optString("status")),12);
        ui.add(feature,ui.text(PackRepository.title(product),24,true),7);
        if(!product.optString("description").isEmpty())ui.add(feature,ui.muted(product.optString("description"),14),9);
        TextView action=ui.action("VIEW WATCH FACE →",true,()->Navigator.detail(this,destination,product.optString("id")));
        action.setTag("featured_product_action"); ui.add(feature,action,16); ui.add(content,feature,12);
    }

    /**
     * The count label omits the "N OF" prefix when nothing is filtered out. For example, 3 shown
     * of 10 reads "3 OF 10 ITEMS". The singular "ITEM" depends on the full list's size, not the
     * shown size.
     */
    private void filter(){
        java.util.List<JSONObject> shown=PackRepository.filter(all,query,category); adapter.submit(shown);
        String label=destination==Destination.ICONS?"ICONS":all.size()==1?"ITEM":"ITEMS";
        count.setText((shown.size()==all.size()?"":shown.size()+" OF ")+all.size()+" "+label+(destination==Destination.ICONS?" · SUPPLIED COLLECTION":""));
        noResults.setVisibility(shown.isEmpty()?View.VISIBLE:View.GONE);
        grid.setVisibility(shown.isEmpty()?View.GONE:View.VISIBLE);
    }

    /** Fetches newly supplied live collection data without making navigation wait. */
    private void refreshCatalog(){
        String feedUrl=repository.pack.optString("watchFaceFeedUrl");
        // No feed URL means there is nothing to refresh.
        if(refreshing||feedUrl.isEmpty())return; refreshing=true;
        catalogWorker.execute(()->{
            // This runs on the worker thread; its result tells whether the feed was reached.
            boolean online=new WatchCatalogRepository(getApplicationContext()).refresh(feedUrl);
            runOnUiThread(()->{
                // The activity may have finished while the fetch ran, so nothing is touched then;
                // refreshing is cleared only while the screen is still alive.
                if(isFinishing()||isDestroyed())return; refreshing=false;
                java.util.List<JSONObject> updated=repository.items(destination);
                // Comparing the lists' string forms skips a re-render when the feed brought
                // nothing new. Passing null keeps saved state from being reapplied, but the
                // current query and category fields carry over.
                if(!updated.toString().equals(all.toString())){all=updated;renderCollection(null);}
                // The retry action goes at the top of host. Its renderCollection call clears it
                // through removeAllViews before a new refresh starts.
                if(!online)host.addView(ui.action("OFFLINE COLLECTION · RETRY →",false,()->{renderCollection(null);refreshCatalog();}),0);
            });
        });
    }

    private void renderCollection(Bundle state){
        // Clearing grid and adapter first means the empty and featured layouts leave them null for
        // onSaveInstanceState.
        host.removeAllViews(); grid=null; adapter=null;
        if(all.isEmpty()){emptyCollection();return;}
        // A lone watch face gets the featured layout instead of a one-item grid.
        if(destination==Destination.WATCH_FACES&&all.size()==1){featuredWatch(all.get(0));return;}
        boolean richCards=destination==Destination.ICON_PACKS||destination==Destination.WATCH_FACES;

        count=ui.eyebrow(""); count.setTag("collection_count"); ui.add(host,count,0);
        EditText search=ui.search(destination==Destination.ICONS?"Search icons":"Search this collection");
        search.setTag("collection_search"); ui.add(host,search,9);
        // A TreeSet sorts and de-duplicates the category names for the tab row.
        java.util.Set<String> tags=new java.util.TreeSet<>();
        for(JSONObject o:all) if(!o.optString("category").isEmpty()) tags.add(o.optString("category"));
        if(!tags.isEmpty()){
            HorizontalScrollView tabs=new HorizontalScrollView(this); tabs.setHorizontalScrollBarEnabled(false);
            LinearLayout row=ui.row(); tabs.addView(row);
            // The empty string comes first and becomes the "ALL" tab, which clears the category
            // filter.
            java.util.ArrayList<String> ordered=new java.util.ArrayList<>();ordered.add("");ordered.addAll(tags);
            for(String tagName:ordered){
                TextView t=ui.action(tagName.isEmpty()?"ALL":tagName.toUpperCase(Locale.ROOT),false,
                        ()->{category=tagName;filter();});
                t.setPadding(ui.dp(8),0,ui.dp(12),0); t.setTag("category_"+tagName); row.addView(t);}
            ui.add(host,tabs,2);
        }
        noResults=ui.empty("No matches","Try a different name or filter.",null); noResults.setVisibility(View.GONE);
        ui.add(host,noResults,10);
        grid=new GridView(this); grid.setTag("collection_grid"); grid.setClipToPadding(false); grid.setPadding(0,ui.dp(9),0,ui.dp(4));
        grid.setVerticalSpacing(ui.dp(12)); grid.setHorizontalSpacing(ui.dp(12)); grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Dividing by fontScale means larger text yields fewer columns.
        android.content.res.Configuration configuration=getResources().getConfiguration(); float width=(configuration.screenWidthDp-36)/configuration.fontScale;
        // Widgets always get one column and rich cards two. Otherwise the count is the width over
        // 96 dp for icons (capped at 5) or over 145 dp (capped at 3), and never less than 1. At
        // 360 dp and scale 1 the width is 324, which gives 3 icon columns or 2 others.
        grid.setNumColumns(destination==Destination.WIDGETS?1
                :richCards?2:Math.max(1,Math.min(destination==Destination.ICONS?5:3,(int)(width/(destination==Destination.ICONS?96:145)))));
        adapter=new CollectionAdapter(ui,destination==Destination.ICONS,richCards); grid.setAdapter(adapter);
        grid.setOnItemClickListener((p,v,i,id)->Navigator.detail(this,destination,adapter.getItem(i).optString("id")));
        host.addView(grid,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1));
        // Saved values are restored before setText and filter, so the first pass uses them.
        if(state!=null){category=state.getString("category","");query=state.getString("query","");}
        search.setText(query); filter();
        // The saved position is applied after filter, so it indexes the filtered grid.
        if(state!=null) grid.setSelection(state.getInt("position",0));
        // The watcher is attached after setText, so restoring the text does not trigger an extra
        // filter pass.
        search.addTextChangedListener(new TextWatcher(){public void beforeTextChanged(CharSequence text,int start,int count,int after){}
            public void onTextChanged(CharSequence text,int start,int before,int added){query=text.toString();filter();}
            public void afterTextChanged(Editable text){}});
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destination=destination(Destination.ICONS);
        shell(destination==Destination.ICONS?"Icon Library":destination.title,
                destination==Destination.WATCH_FACES||destination==Destination.ICON_PACKS?repository.publisher():repository.name());
        all=repository.items(destination);
        renderCollection(savedInstanceState);
        // The refresh starts after the first render, so cached watch faces appear right away.
        if(destination==Destination.WATCH_FACES)refreshCatalog();
    }

    /**
     * shutdownNow stops a pending refresh; the UI callback also checks isDestroyed in case the
     * work still finishes.
     */
    @Override protected void onDestroy(){catalogWorker.shutdownNow();super.onDestroy();}

    @Override protected void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state); state.putString("query",query); state.putString("category",category);
        // No grid exists in the empty or featured layouts, so no position is saved then.
        if(grid!=null)state.putInt("position",grid.getFirstVisiblePosition()); }
}
