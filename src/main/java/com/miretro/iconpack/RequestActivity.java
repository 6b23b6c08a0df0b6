package com.miretro.iconpack;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miretro.iconpack.data.RequestArchive;
import com.miretro.iconpack.data.RequestCandidates;
import com.miretro.iconpack.data.RequestDraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** The installed apps the pack doesn't cover; the selected ones are shared as an icon request zip. */
public final class RequestActivity extends ScreenActivity {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private RequestDraft draft;
    private List<JSONObject> all = new ArrayList<>();
    private List<JSONObject> visible = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shell("Request Icons", repository.name());
        draft = new RequestDraft(this);
        ui.add(host, ui.empty("Finding uncovered apps", "Checking the apps on this device…", ui.cue(repository.cues(Destination.REQUEST), 60, 60)), 0);
        worker.execute(() -> {
            List<JSONObject> candidates = RequestCandidates.installed(getApplicationContext(), repository.coverage());
            runOnUiThread(() -> { if(!isFinishing() && !isDestroyed()) { all = candidates; render(); } });
        });
    }

    private void render() {
        host.removeAllViews();
        if(!repository.hasVerifiedMappings())
            ui.add(host, ui.muted("This pack lists no verified app mappings, so covered apps may appear here too.", 11), 0);
        if(all.isEmpty()) {
            ui.add(host, ui.empty("Every app is covered", "This pack already has an icon for each app on this device.", null), 8);
            return;
        }
        TextView count = ui.eyebrow("");
        ui.add(host, count, 4);
        EditText search = ui.search("Search apps");
        search.setTag("request_search");
        ui.add(host, search, 8);
        BaseAdapter adapter = new BaseAdapter() {
            @Override public int getCount() { return visible.size(); }
            @Override public JSONObject getItem(int position) { return visible.get(position); }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View view, ViewGroup parent) {
                CheckBox box = view == null ? new CheckBox(RequestActivity.this) : (CheckBox)view;
                JSONObject application = getItem(position);
                String component = application.optString("component");
                box.setOnCheckedChangeListener(null);
                box.setText(application.optString("label") + "\n" + application.optString("packageName"));
                box.setTextColor(theme.color("text"));
                box.setChecked(draft.selected().contains(component));
                box.setOnCheckedChangeListener((button, checked) -> { draft.select(component, checked); counted(count); });
                return box;
            }
        };
        ListView list = new ListView(this);
        list.setTag("request_list");
        visible = all;
        list.setAdapter(adapter);
        host.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView share = ui.action("SHARE REQUEST →", true, this::share);
        share.setTag("request_share");
        ui.add(host, share, 8);
        counted(count);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int before, int after) {}
            @Override public void onTextChanged(CharSequence text, int start, int before, int added) {
                visible = RequestCandidates.filter(all, text.toString());
                adapter.notifyDataSetChanged();
            }
            @Override public void afterTextChanged(Editable text) {}
        });
    }

    private List<JSONObject> chosen() {
        Set<String> selected = draft.selected();
        List<JSONObject> chosen = new ArrayList<>();
        for(JSONObject application : all) if(selected.contains(application.optString("component"))) chosen.add(application);
        return chosen;
    }

    private void counted(TextView count) { count.setText(all.size() + " UNCOVERED APPS · " + chosen().size() + " SELECTED"); }

    private void share() {
        List<JSONObject> chosen = chosen();
        worker.execute(() -> {
            try {
                Uri archive = RequestArchive.create(getApplicationContext(), chosen);
                runOnUiThread(() -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("application/zip")
                        .putExtra(Intent.EXTRA_STREAM, archive).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "Share icon request")));
            } catch(Exception error) {
                runOnUiThread(() -> feedback(error.getMessage()));
            }
        });
    }

    @Override protected void onDestroy() { worker.shutdownNow(); super.onDestroy(); }
}
