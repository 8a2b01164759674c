/*
 * Owns the SQLite file with two tables: a project row carrying the name, mask blob, image uri,
 * resolution and duration, and point rows tied to a project by its id. findProject rebuilds one
 * complete project, mask and points included, while getProjects reads light rows for the list.
 * Both go through read, which maps a cursor row onto MotionPhoto's row constructor; MotionPhoto
 * itself writes rows and points through this helper.
 */
package app.motion.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;

import app.mask.BitmapUtils;
import app.motion.core.model.MotionPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects' database: tb_projeto holds a row per project, tb_ponto its motion points.
 */
public class MediaProcessor extends SQLiteOpenHelper {
    public static MediaProcessor instance;
    public static final String[] COLUMNS = {"id", "descricao", "mascara", "uri", "resolucao", "tempo"};
    /** The list needs no mask: NULL stands in its place, so no blob is read or decoded. */
    public static final String[] LIST_COLUMNS = {"id", "descricao", "NULL", "uri", "resolucao", "tempo"};

    public MediaProcessor(Context context) {
        super(context, "motionphoto.db", null, 1);
    }

    /**
     * The context is kept as given: activities call this from a field initialiser, before they
     * are attached.
     */
    public static MediaProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new MediaProcessor(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tb_projeto (id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT, "
                + "mascara BLOB, uri TEXT, resolucao INTEGER, tempo INTEGER)");
        db.execSQL("CREATE TABLE tb_ponto (id INTEGER PRIMARY KEY AUTOINCREMENT, projeto INTEGER, "
                + "x REAL, y REAL, destino_x REAL, destino_y REAL, fixo INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The project with its mask and points, or null when its row is gone.
     */
    public MotionPhoto findProject(long id) {
        Cursor cursor = getReadableDatabase().query("tb_projeto", COLUMNS, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        MotionPhoto project = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        if (project != null) {
            if (project.mask != null) {
                // Decoded bitmaps are immutable; a mutable ARGB_8888 copy lets the editor draw on
                // the mask.
                project.mask = project.mask.copy(Bitmap.Config.ARGB_8888, true);
            }
            // Points are loaded only for a project that was found, once its id is known.
            project.loadPoints(this);
        }
        return project;
    }

    /** Every stored project, newest first, without image, mask or points. */
    public List<MotionPhoto> getProjects() {
        List<MotionPhoto> projects = new ArrayList<>();
        // Sorting by id descending puts the most recently inserted project first, because
        // AUTOINCREMENT ids only grow.
        Cursor cursor = getReadableDatabase().query("tb_projeto", LIST_COLUMNS, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            projects.add(read(cursor));
        }
        cursor.close();
        return projects;
    }

    private static MotionPhoto read(Cursor cursor) {
        // Indexes follow COLUMNS and LIST_COLUMNS. Index 2 is the mask, which is null both for a
        // missing blob and for the list's NULL column; in that case no decode is attempted.
        byte[] mask = cursor.getBlob(2);
        return new MotionPhoto(cursor.getLong(0), cursor.getString(1),
                mask == null ? null : BitmapUtils.decodeBytes(mask), Uri.parse(cursor.getString(3)),
                cursor.getInt(4), cursor.getInt(5));
    }
}
