/*
 * Models a project and stores it: the row fields map to tb_projeto through values, and each point
 * maps to a tb_ponto row that keeps its own database id in the point. A new project is made from a
 * name, image and uri with id -1 and gets its real id from prepare. From then on, save, refresh
 * and the point methods address rows by that id. A project read from the database starts with its
 * mask but no image, so load must succeed before getWidth or getHeight is used.
 */
package app.motion.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.motion.core.data.MediaProcessor;
import app.motion.listeners.geometry.ControlPoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A cinemagraph project: its image (stored at uri), its still-area mask, its motion points and
 * the export's duration (ms) and resolution (the longer side in pixels). A parcel carries the
 * row's fields only; the image and mask are read back through MediaProcessor and load.
 */
public class MotionPhoto implements Parcelable {
    /**
     * Stays -1 until prepare inserts the row; insert also returns -1 when it fails.
     */
    public long id = -1;
    public String name;
    public Bitmap original;
    public Bitmap mask;
    public Uri uri;
    public int resolution;
    /**
     * The default loop length in ms for a new project.
     */
    public int duration = 6000;
    /** The stored mask's size over the image's. */
    public float scale = 1.0f;
    /**
     * The list is copy-on-write, so iterating it while points are added or removed sees a steady
     * snapshot instead of failing.
     */
    public List<ControlPoint> controlPoints = new CopyOnWriteArrayList<>();

    public MotionPhoto(String name, Bitmap original, Uri uri) {
        this.name = name;
        this.original = original;
        this.uri = uri;
    }

    public MotionPhoto(long id, String name, Bitmap mask, Uri uri, int resolution, int duration) {
        this.id = id;
        this.name = name;
        this.mask = mask;
        this.uri = uri;
        this.resolution = resolution;
        this.duration = duration;
    }

    public int getWidth() {
        return original.getWidth();
    }

    public int getHeight() {
        return original.getHeight();
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTempoLabel() {
        // Example: 6000 gives "6.0s".
        return duration / 1000.0f + "s";
    }

    public String getResolutionLabel() {
        return resolution + "px";
    }

    /**
     * Reads the image back from its uri; false when it can't be read.
     */
    public boolean load(Context context, MediaProcessor db) {
        try {
            // Any failure here, a missing file or a null stream included, is caught and leaves
            // original null.
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The copy is a mutable ARGB_8888 bitmap, whatever format the stream decoded to.
            original = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            original = null;
        }
        return original != null;
    }

    public ContentValues values() {
        ContentValues values = new ContentValues();
        values.put("descricao", name);
        values.put("uri", uri == null ? null : uri.toString());
        values.put("resolucao", resolution);
        values.put("tempo", duration);
        // Without a mask the column is left out, so save keeps the stored blob rather than
        // clearing it, and prepare inserts the row with a null mask.
        if (mask != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The mask is stored as lossless PNG bytes, which MediaProcessor.read decodes back.
            values.put("mascara", out.toByteArray());
        }
        return values;
    }

    /** Inserts the project's row and takes its id. */
    public void prepare(MediaProcessor db) {
        id = db.getWritableDatabase().insert("tb_projeto", null, values());
    }

    public void save(MediaProcessor db) {
        // Updates the listed columns of the row with this id; if that row is gone, nothing
        // changes.
        db.getWritableDatabase().update("tb_projeto", values(), "id=?", new String[]{String.valueOf(id)});
    }

    /** Takes the stored duration and resolution back. */
    public void refresh(MediaProcessor db) {
        Cursor cursor = db.getReadableDatabase().query("tb_projeto", new String[]{"resolucao", "tempo"},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            resolution = cursor.getInt(0);
            duration = cursor.getInt(1);
        }
        cursor.close();
    }

    public void loadPoints(MediaProcessor db) {
        // Clearing first makes a reload replace the list rather than add to it.
        controlPoints.clear();
        Cursor cursor = db.getReadableDatabase().query("tb_ponto",
                new String[]{"id", "x", "y", "destino_x", "destino_y", "fixo"},
                "projeto=?", new String[]{String.valueOf(id)}, null, null, "id");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection: 1 and 2 are the origin, 3 and 4 the target,
            // and 5 the fixed flag.
            ControlPoint point = new ControlPoint(cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4));
            point.id = cursor.getLong(0);
            point.fixed = cursor.getInt(5) != 0;
            controlPoints.add(point);
        }
        cursor.close();
    }

    private static ContentValues pointValues(ControlPoint point) {
        ContentValues values = new ContentValues();
        values.put("x", point.x);
        values.put("y", point.y);
        values.put("destino_x", point.targetX);
        values.put("destino_y", point.targetY);
        values.put("fixo", point.fixed ? 1 : 0);
        return values;
    }

    public void addPoint(MediaProcessor db, ControlPoint point) {
        ContentValues values = pointValues(point);
        // The project id must already be set by prepare, because it links the point to this
        // project's row.
        values.put("projeto", id);
        // The new row id is written back into the point, so updatePoint and deletePoints can find
        // the row later.
        point.id = db.getWritableDatabase().insert("tb_ponto", null, values);
        controlPoints.add(point);
    }

    public void updatePoint(MediaProcessor db, ControlPoint point) {
        // The projeto column is not changed, so the point stays with its project.
        db.getWritableDatabase().update("tb_ponto", pointValues(point), "id=?", new String[]{String.valueOf(point.id)});
    }

    public void deletePoints(MediaProcessor db, List<ControlPoint> points) {
        SQLiteDatabase database = db.getWritableDatabase();
        for (ControlPoint point : points) {
            database.delete("tb_ponto", "id=?", new String[]{String.valueOf(point.id)});
        }
        // removeAll matches by equals, which ControlPoint does not override, so the same instances
        // held in the list must be passed.
        controlPoints.removeAll(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only row fields are written. The image, mask and points are not carried and must be read
        // again through the database and load.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(uri == null ? null : uri.toString());
        dest.writeInt(resolution);
        dest.writeInt(duration);
    }

    public static final Creator<MotionPhoto> CREATOR = new Creator<MotionPhoto>() {
        @Override
        public MotionPhoto createFromParcel(Parcel in) {
            long id = in.readLong();
            String name = in.readString();
            String uri = in.readString();
            // Arguments are evaluated left to right, so the two reads give resolution and then
            // duration, the order writeToParcel used.
            return new MotionPhoto(id, name, null, uri == null ? null : Uri.parse(uri), in.readInt(), in.readInt());
        }

        @Override
        public MotionPhoto[] newArray(int size) {
            return new MotionPhoto[size];
        }
    };
}
