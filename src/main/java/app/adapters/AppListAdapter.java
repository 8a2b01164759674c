/*
 * Shows a list of AppItem names in a RecyclerView; tapping a row opens the store listing for that
 * row's package name. The adapter keeps the list and context it is given, and each Holder, being
 * an inner class, reaches both through the adapter when it handles a tap.
 */
package app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.model.AppItem;
import obverel.cinemagrapheffect.motionphoto.R;

/** Lists other apps by name; a tap opens the app's store page. */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    public final List<AppItem> items;
    public final Context context;

    public AppListAdapter(List<AppItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for their layout params but not attached, because
        // RecyclerView attaches them itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(items.get(position).name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Tries the market: scheme first. When no installed activity handles it, startActivity throws
     * ActivityNotFoundException and the same id is opened as a web page instead.
     */
    public void openStore(String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView name;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.more_app_name);
            // The holder is its own click listener, so the tapped row is found by its current
            // adapter position rather than by a position captured at bind time.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            openStore(items.get(getAdapterPosition()).packageName);
        }
    }
}
