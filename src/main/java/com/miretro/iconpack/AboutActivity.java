/*
 * Builds the about and settings screen. It shows a header card with the pack's cue image, name,
 * subtitle and publisher, then a version and build row read from BuildConfig. Two device actions
 * follow: one opens the request screen, and the other clears the saved request draft after a
 * confirmation dialog. A "CONNECT" section lists the entries of the pack's "links" JSON object two
 * per row, and each one opens its URL outside the app.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.RequestDraft;

import java.util.Locale;

import org.json.JSONObject;

public final class AboutActivity extends ScreenActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shell("About / Settings", repository.name());
        LinearLayout content=scrolling(); LinearLayout card=ui.panel(false); LinearLayout row=ui.row();
        LinearLayout col=ui.column(); row.addView(ui.cue(repository.identity(),100,84));
        ui.add(col,ui.text(repository.name(),26,true),0);
        ui.add(col,ui.muted(repository.pack.optString("subtitle"),13),4);
        ui.add(col,ui.eyebrow(repository.publisher()),10);
        // Zero width with weight 1 lets the text column take whatever width the cue image leaves
        // in the row.
        LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1); p.setMarginStart(ui.dp(10));
        row.addView(col,p); card.addView(row); ui.add(content,card,0);

        // The weighted version label fills the row, so the build label sits at the end.
        LinearLayout meta=ui.row(); meta.addView(ui.muted("VERSION "+BuildConfig.VERSION_NAME,12),new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        meta.addView(ui.muted("BUILD "+BuildConfig.VERSION_CODE,12)); ui.add(content,meta,16);
        ui.add(content,ui.eyebrow("ON THIS DEVICE"),22);
        ui.add(content,ui.action("REQUEST ICONS →",false,()->Navigator.open(this,Destination.REQUEST)),2);
        // The draft is cleared only in the positive button's handler; Cancel has no listener and
        // just closes the dialog.
        ui.add(content,ui.action("CLEAR REQUEST DRAFT",false,()->new AlertDialog.Builder(this)
                .setTitle("Clear request draft?").setMessage("Remove the apps you selected on this device.")
                .setNegativeButton("Cancel",null).setPositiveButton("Clear",(d,w)->{new RequestDraft(this).clear();
                feedback("Request draft cleared");}).show()),0);
        ui.add(content,ui.muted("Requests stay on your device until you choose to share. Wallpapers use the pack's configured online feed.",12),8);
        JSONObject links=repository.pack.optJSONObject("links");
        if(links!=null&&links.length()>0){
            // index counts only links that pass safeUrl, so skipped entries leave no gap in the
            // two-per-row pairing.
            ui.add(content,ui.eyebrow("CONNECT"),22); java.util.Iterator<String> keys=links.keys(); int index=0; LinearLayout current=null;
            while(keys.hasNext()){
                String key=keys.next(); String url=links.optString(key);
                if(!Navigator.safeUrl(url)) continue;
                // Even indices start a new row: links 0 and 1 share a row, and link 2 opens the
                // next one.
                if(index%2==0){current=ui.row();current.setBaselineAligned(false);ui.add(content,current,10);}
                // A key such as "source_code" is shown as "SOURCE CODE ↗".
                LinearLayout link=ui.panel(false); ui.add(link,ui.text(key.toUpperCase(Locale.ROOT).replace('_',' ')+" ↗",12,true),0);
                TextView host=ui.muted(Uri.parse(url).getHost(),10); host.setMaxLines(1); host.setEllipsize(TextUtils.TruncateAt.END); ui.add(link,host,5);
                // Only the first link of a pair gets an end margin, which forms the gap between
                // the two cells.
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1); if(index%2==0)lp.setMarginEnd(ui.dp(8)); current.addView(link,lp);
                ui.clickable(link,key,()->{if(!Navigator.external(this,url))feedback("No app available to open this link.");});index++;}
            // With an odd count, such as three links, the last row has one weighted link; a blank
            // view with equal weight keeps it at half width. current is never null here, because
            // index is at least 1.
            if(index%2==1) current.addView(new android.view.View(this),new LinearLayout.LayoutParams(0,1,1));
        }
    }
}
