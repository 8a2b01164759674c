/*
 * Renders a looping animated clip from a MotionPhoto on a background thread and writes it to a
 * video file through VideoEncoder. onPreExecute derives the frame count from durationMs at 30 fps
 * and shows a progress dialog. doInBackground then scales the image and mask, builds a
 * TriangleMesh from the scaled control points, and composes and encodes each frame.
 * onProgressUpdate moves the dialog bar and the listener, and onPostExecute dismisses the dialog
 * and opens the video view. The listener is cast to ActivitySave.SaveProgressListener and the
 * context to ActivitySave, so both must be those types.
 */
package app.mask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

import app.mesh.TriangleMesh;
import app.motion.core.model.MotionPhoto;
import app.motion.listeners.geometry.ControlPoint;
import obverel.cinemagrapheffect.motionphoto.ActivitySave;
import obverel.cinemagrapheffect.motionphoto.ActivityVideoView;
import obverel.cinemagrapheffect.motionphoto.R;

public class VideoExportTask extends AsyncTask<Object, Integer, Object> {

    /**
     * Only onFinished is called through this interface; progress, maximum and errors go through
     * the SaveProgressListener cast instead.
     */
    public interface ExportListener {
        void onStart(int frameCount);

        void onProgress(int frame);

        void onFinished(String path);
    }

    public String outputPath;
    /**
     * Set true in onPreExecute and onCancelled and reset in onPostExecute, so it is true while an
     * export runs or after it was cancelled.
     */
    public boolean cancelled = false;

    public File outputFile;
    public ExportListener listener;
    public MotionPhoto project;
    public Context context;
    public int frameCount;
    /**
     * Target length of the output's longer side; the constructor sets it to the project's longer
     * side.
     */
    public int maxSize;

    /**
     * Length of one animation cycle; at 30 fps the default gives 60 frames.
     */
    public int durationMs = 2000;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AlertDialog.Builder dialogBuilder = null;
    public AlertDialog progressDialog = null;

    /**
     * Builds the builder and dialog only on first use, then resets the bar to 0 on every call.
     */
    public void showProgressDialog() {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = ((ActivitySave) context).getLayoutInflater();

            AlertDialog.Builder builder = dialogBuilder;
            View inflate = inflater.inflate(R.layout.dialog_save_progress, null);
            builder.setView(inflate);
            AlertDialog.Builder builder2 = dialogBuilder;
            builder2.setCancelable(false);
            builder2.create();
        }

        if (progressDialog == null) {
            progressDialog = dialogBuilder.create();
            progressDialog.show();
        }

        AlertDialog progressDialog2 = progressDialog;
        if (progressDialog2 != null) {
            ((NumberProgressBar) progressDialog2.findViewById(R.id.saveProgress)).setProgress(0);
        }
    }

    @Override
    public Object doInBackground(Object... paramVarArgs) {

        int outputWidth;
        int outputHeight;
        Bitmap scaledBitmap, output = null;
        TriangleMesh mesh;
        Bitmap sampleMaskBitmap;
        Bitmap frame;

        // The first execute argument must be the output path as a String.
        outputPath = (String) paramVarArgs[0];
        outputFile = new File(outputPath);

        // Removes any earlier export so the encoder starts from an empty path.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        Paint antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        VideoEncoder videoEncoder = null;
        antiAliasPaint.setFilterBitmap(true);
        antiAliasPaint.setAntiAlias(true);
        antiAliasPaint.setDither(true);

        try {

            // Landscape: 800x600 with maxSize 800 gives width 800 and height round(600/800*800) =
            // 600. Portrait: 600x900 with maxSize 900 gives width 600 and height 900. A square
            // image takes both else branches, and each of them yields maxSize.
            if (project.getWidth() > project.getHeight()){
                outputWidth = maxSize;
            }else{
                float width = project.getWidth();
                float height = project.getHeight();
                outputWidth = Math.round((width/height) * maxSize);
            }

            // An odd size is bumped up by one, e.g. 601 becomes 602, because YUV 4:2:0 video
            // commonly needs even dimensions.
            if ((outputWidth % 2) != 0){
                outputWidth = outputWidth + 1;
            }

            if (project.getWidth() < project.getHeight()){
                outputHeight = maxSize;
            }else{
                float height = project.getHeight();
                float width = project.getWidth();
                outputHeight = Math.round((height/width) * maxSize);
            }

            if ((outputHeight % 2) != 0){
                outputHeight = outputHeight + 1;
            }

            videoEncoder = new VideoEncoder(outputFile, outputWidth, outputHeight, 30, durationMs);
            scaledBitmap = Bitmap.createScaledBitmap(project.original, outputWidth, outputHeight, true);
            // Maps project coordinates to output pixels for the mask and control points. With the
            // constructor's maxSize this is 1, or slightly above 1 after even rounding; setting
            // maxSize to 1080 for a 2160-wide image gives 0.5.
            float scale = (float)outputWidth / (float)project.getWidth();


            // Without a mask, output stays null and is passed to BitmapUtils as null.
            if (project.mask != null){
                int scaledWidth = Math.round(project.mask.getWidth() * scale);
                int scaledHeight = Math.round(project.mask.getHeight() * scale);
                output = Bitmap.createScaledBitmap(project.mask, scaledWidth, scaledHeight, true);
            }


            mesh = new TriangleMesh(BitmapUtils.createMask(scaledBitmap, output, Bitmap.Config.ARGB_8888));

            for (ControlPoint controlPoint : project.controlPoints) {
                mesh.addPoint(controlPoint.getScaled(scale));
            }

            mesh.setBitmap(BitmapUtils.createMask(scaledBitmap, output, Bitmap.Config.ARGB_8888));
            // A mutable copy of the mesh render with the overlay drawn on it; it is drawn last in
            // every frame, above both animated layers.
            sampleMaskBitmap = Bitmap.createBitmap(mesh.render(Bitmap.Config.ARGB_8888));
            Canvas canvas2 = new Canvas(sampleMaskBitmap);
            canvas2.drawBitmap(BitmapUtils.createOverlay(scaledBitmap, output, Bitmap.Config.ARGB_8888), 0, 0, antiAliasPaint);

            Paint antiAliasPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            antiAliasPaint2.setFilterBitmap(true);
            antiAliasPaint2.setAntiAlias(true);
            antiAliasPaint2.setDither(true);

            // One bitmap and canvas are reused for all frames, so each frame must be encoded
            // before the next one is drawn.
            frame = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);

            for (int i = 0; i < frameCount; i++) {
                // Each frame starts from the base image, so no earlier frame shows through the
                // blended layers.
                canvas.drawBitmap(scaledBitmap, 0, 0, this.paint);
                // Two animation phases half a cycle apart, blended with their own alpha
                float timePortion = 1000.0f * i / 30;
                // The second phase runs half a cycle behind the first: with i = 15, timePortion is
                // 500 and timePortion2 is (500 + 1000) % 2000 = 1500. At i = 45 the two values
                // swap.
                float timePortion2 = (timePortion + durationMs / 2.0f) % durationMs;

                Bitmap bitmap = TransitionEffects.getInstance().renderFrame(mesh, durationMs, 30, timePortion, Bitmap.Config.ARGB_8888);
                Bitmap bitmap2 = TransitionEffects.getInstance().renderFrame(mesh, durationMs, 30, timePortion2, Bitmap.Config.ARGB_8888);

                // Each layer's alpha comes from TransitionEffects for that layer's own phase time.
                antiAliasPaint2.setAlpha(TransitionEffects.getInstance().getAlpha(durationMs, timePortion));
                canvas.drawBitmap(bitmap, 0, 0, antiAliasPaint2);

                antiAliasPaint2.setAlpha(TransitionEffects.getInstance().getAlpha(durationMs, timePortion2));
                canvas.drawBitmap(bitmap2, 0, 0, antiAliasPaint2);

                canvas.drawBitmap(sampleMaskBitmap, 0, 0, this.paint);
                videoEncoder.encodeFrame(frame);

                Log.d("TAG", "doInBackground: " + frame.getWidth() + "_*_" + frame.getHeight());
                // Passes the zero-based index and the total, which onProgressUpdate reads as
                // progress[0] and progress[1].
                publishProgress(i, frameCount);
            }

            // Only reached when every frame encoded. After an exception the encoder is finished
            // below, which closes its file.
            videoEncoder.finish();

        } catch (Exception e) {
            e.printStackTrace();
            if (videoEncoder != null) {
                try {
                    videoEncoder.finish();
                } catch (Exception ignored) {
                }
            }

            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
            // navigation there is skipped. Without a listener the task ends normally and
            // onPostExecute runs.
            if (listener != null) {
                ((ActivitySave.SaveProgressListener) listener).onError("Fail to generating video!");
                cancel(true);
            }
        }

        // The result is unused; completion is signalled through onPostExecute.
        return null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        cancelled = true;
        if (listener != null) {
            ((ActivitySave.SaveProgressListener) listener).onError("Cancle");
        }
    }

    @Override
    public void onPostExecute(Object paramObject) {
        super.onPostExecute(paramObject);
        if (dialogBuilder != null && progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the builder makes the next showProgressDialog build a new one.
        dialogBuilder = null;
        cancelled = false;

        if (this.listener != null) {
            File file = this.outputFile;
            // The activity is taken from the listener, and its save task reference is cleared
            // before the video view starts with the file path under the "Filepath" extra.
            ActivitySave activity = ((ActivitySave.SaveProgressListener) this.listener).activity;
            ActivitySave.setSaveTask(activity, null);
            Log.i("PROGRESSO", "SALVOU");
            Intent intent = new Intent(activity, ActivityVideoView.class);
            intent.putExtra("Filepath", file.toString());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.tran_next_x_1, R.anim.tran_next_x_2);
            activity.setFinishOnTouchOutside(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            BitmapUtils.notifyMediaScanner(activity, file);
            this.listener.onFinished(file.getPath());
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs before doInBackground, which loops frameCount times: round(2000 * 30 / 1000) = 60.
        frameCount = Math.round((durationMs * 30) / 1000f);

        if (this.listener != null) {
            ((ActivitySave.SaveProgressListener) this.listener).setMaxProgress(frameCount);
        }

        showProgressDialog();
        cancelled = true;
    }

    @Override
    public void onProgressUpdate(Integer... paramArrayOfProgress) {
        Integer[] progress = paramArrayOfProgress;
        super.onProgressUpdate(progress);

        // Converts the zero-based index into a percentage: index 29 of 60 gives round(30 / 60 *
        // 100) = 50.
        if (progressDialog != null) {
            ((NumberProgressBar) progressDialog.findViewById(R.id.saveProgress)).setProgress(Math.round(((1 + progress[0]) / (float) frameCount) * 100.0f));
        }

        if (this.listener != null) {
            ((ActivitySave.SaveProgressListener) this.listener).onProgress(1 + progress[0]);
            Log.i("INFO", "SALVANDO FRAME " + (1 + progress[0]) + " DE " + progress[1]);
        }
    }

    public VideoExportTask(Context context, MotionPhoto project) {
        this.context = context;
        this.project = project;
        // Uses the longer side, so the default export keeps the source resolution apart from even
        // rounding.
        maxSize = project.getWidth() > project.getHeight() ? project.getWidth() : project.getHeight();
    }

    public void setTrackProgress(boolean b) {
    }

}
