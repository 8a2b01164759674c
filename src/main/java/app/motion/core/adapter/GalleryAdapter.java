/*
 * Lists every stored project as a thumbnail and a name, read once from MediaProcessor when the
 * adapter is built. Rows come from getProjects, so they carry no mask or points. A tap starts
 * JavaActivity and passes it only the project's database id.
 */
package app.motion.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.motion.core.data.MediaProcessor;
import app.motion.core.model.MotionPhoto;
import obverel.cinemagrapheffect.motionphoto.JavaActivity;
import obverel.cinemagrapheffect.motionphoto.R;

/** Lists the stored projects; a tap opens one in the editor. */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {
    public final Context context;
    public List<MotionPhoto> items;

    public GalleryAdapter(Context context) {
        this.context = context;
        // The list is never reloaded, so projects saved later appear only in a new adapter.
        this.items = MediaProcessor.getInstance(context).getProjects();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MotionPhoto project = items.get(position);
        // The thumbnail is decoded from the stored uri each time a row is bound.
        holder.image.setImageURI(project.uri);
        holder.name.setText(project.name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView image;
        public final TextView name;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.galeria_imagem);
            name = view.findViewById(R.id.galeria_nome);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, JavaActivity.class);
            // The id is passed under the key idProjeto.
            intent.putExtra("idProjeto", items.get(getAdapterPosition()).id);
            context.startActivity(intent);
        }
    }
}
