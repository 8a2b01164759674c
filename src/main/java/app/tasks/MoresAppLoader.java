/*
 * Loads a list of name and package pairs from a raw JSON resource on a background thread, appends
 * them on the main thread to the list given to the constructor, then passes that same list to the
 * listener. The listener also supplies the resources through its app field, so it must be non-null
 * before execute.
 */
package app.tasks;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.listeners.MoresAppListener;
import app.model.AppItem;
import obverel.cinemagrapheffect.motionphoto.R;

/** Reads the app list shipped in res/raw/more_apps.json off the main thread, then hands it on. */
public class MoresAppLoader extends AsyncTask<Void, Void, List<AppItem>> {
    public final List<AppItem> items;
    public final MoresAppListener listener;

    public MoresAppLoader(List<AppItem> items, MoresAppListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected List<AppItem> doInBackground(Void... voids) {
        List<AppItem> list = new ArrayList<>();
        try (InputStream in = listener.app.getResources().openRawResource(R.raw.more_apps)) {
            // The \\A delimiter makes the whole stream a single token, so next() returns the full
            // file; an empty file makes next() throw NoSuchElementException, which the catch below
            // does not cover.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                // Each element must be an object with string fields name and package; a missing
                // key makes getString throw JSONException, which aborts the whole load rather than
                // skipping the entry.
                list.add(new AppItem(app.getString("name"), app.getString("package")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("res/raw/more_apps.json", e);
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<AppItem> list) {
        // This runs on the main thread, so the shared list is only changed there; entries are
        // appended to whatever the list already held.
        items.addAll(list);
        listener.onMoresLoaded(items);
    }
}
