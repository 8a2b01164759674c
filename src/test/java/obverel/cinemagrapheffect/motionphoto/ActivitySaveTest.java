/*
 * Robolectric tests of ActivitySave, the screen that sets video length and size and exports the
 * MP4. open() builds a project from a known striped image with one motion arrow and a masked
 * patch, stores it, and launches the screen with it as PROJECT_EXTRA. The seek bars change
 * save.project at once but write to the database only on onStopTrackingTouch, which stored()
 * observes. Saving runs VideoExportTask in the background; await polls the main looper until it
 * ends, and the resulting MP4 is decoded with jcodec and compared by luma.
 */
package obverel.cinemagrapheffect.motionphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.util.concurrent.Callable;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import app.mask.*;
import app.motion.core.data.MediaProcessor;
import app.motion.core.model.MotionPhoto;
import app.motion.listeners.geometry.ControlPoint;

@RunWith(RobolectricTestRunner.class)
public class ActivitySaveTest {
    /**
     * All tests share the application context for the database and image files.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<ActivitySave> controller;

    @Before
    public void reset() {
        // Nulling the singletons before each test makes MediaProcessor.getInstance open a new
        // database rather than keep the previous test's projects.
        MediaProcessor.instance = null;
        MaskEditor.instance = null;
        OverlayBus.instance = null;
    }

    /**
     * Black left of x = 100, white to 200, vertical stripes on; an arrow (100,150)->(160,150) and a
     * masked patch (260,40)-(380,140).
     */
    private ActivitySave open(int w, int h, int duration) throws Exception {
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The image is white with a black band 0..100 (a default Paint fills black) and black
        // stripes 10 px wide every 20 px from x = 200.
        canvas.drawColor(Color.WHITE);
        canvas.drawRect(0, 0, 100, h, new Paint());
        for (int x = 200; x < w; x += 20) canvas.drawRect(x, 0, x + 10, h, new Paint());
        MediaProcessor db = MediaProcessor.getInstance(ctx);
        MotionPhoto p = new MotionPhoto("p", image, BitmapUtils.saveImage(ctx, image, "p"));
        // The project keeps resolution 400 in the database until a resolution drag is lifted.
        p.setResolution(400);
        p.setDuration(duration);
        // prepare stores the project and gives it the id that stored() later looks up; the point
        // and save calls come after it.
        p.prepare(db);
        p.addPoint(db, new ControlPoint(100, 150, 160, 150));
        p.mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The mask matches the image size; clipRect limits drawColor to 260..380 by 40..140, so
        // only that patch has alpha.
        canvas = new Canvas(p.mask);
        canvas.clipRect(260, 40, 380, 140);
        canvas.drawColor(Color.RED);
        p.save(db);
        controller = Robolectric.buildActivity(ActivitySave.class,
                new Intent(ctx, ActivitySave.class).putExtra(ActivitySave.PROJECT_EXTRA, p)).setup();
        return controller.get();
    }

    private static String text(ActivitySave save, int id) {
        return ((TextView) save.findViewById(id)).getText().toString();
    }

    /**
     * Reads the project back by id, so it shows what was persisted rather than the live
     * save.project.
     */
    private static MotionPhoto stored(ActivitySave save) {
        return MediaProcessor.getInstance(save).findProject(save.project.id);
    }

    /**
     * Polls up to 120 s, idling the main looper and sleeping 20 ms between checks so the
     * background export can advance and its posted updates are delivered; the final call fails the
     * test if the condition never held.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 120_000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /**
     * The German locale makes the screen format the seconds with a decimal comma, as in "6,5
     * seconds".
     */
    @Test
    @Config(qualifiers = "de")
    public void durationBarRunsFromTenToTwoSecondsAndIsStoredOnLift() throws Exception {
        ActivitySave save = open(400, 300, 3000);
        // Duration is 10000 minus the bar's progress: 0 gives 10000 ms, 8000 gives 2000 ms, 3500
        // gives 6500 ms; on opening the bar stands at 4000, shown as 6 seconds.
        assertEquals(4000, save.tempoSeek.getProgress());
        assertEquals("6 seconds", text(save, R.id.txTempoSave));
        save.tempoSeek.setProgress(0);
        assertEquals(10000, save.project.duration);
        save.tempoSeek.setProgress(8000);
        assertEquals(2000, save.project.duration);
        save.tempoSeek.setProgress(3500);
        assertEquals("6,5 seconds", text(save, R.id.txTempoSave));
        // Moving the bar has not reached the database yet; only the lift, called directly here,
        // stores 6500.
        assertEquals(3000, stored(save).duration);
        shadowOf(save.tempoSeek).getOnSeekBarChangeListener().onStopTrackingTouch(save.tempoSeek);
        assertEquals(6500, stored(save).duration);
    }

    @Test
    public void resolutionBarGivesEvenWidthsWithTheRatioAndIdealSizeAndIsStoredOnLift() throws Exception {
        ActivitySave save = open(800, 600, 6000);
        TextView ideal = save.findViewById(R.id.txTamanhoIdeal);
        // The label reads 600x450 on opening while the database still holds 400.
        assertEquals("600x450", text(save, R.id.txResolucaoSave));
        assertEquals(save.getColor(R.color.corTextoCinzaDesativado), ideal.getCurrentTextColor());
        save.resolutionSeek.setProgress(241);
        // The height keeps the image's 4:3 ratio at an even value: 842 × 3 / 4 = 631.5, shown as
        // 632.
        assertEquals("842x632", text(save, R.id.txResolucaoSave));
        ideal.performClick();
        assertEquals("800x600", text(save, R.id.txResolucaoSave));
        // The ideal-size label is grey while another size is chosen; clicking it picks the image's
        // own 800x600 and turns it to the primary colour.
        assertEquals(save.getColor(R.color.colorPrimary), ideal.getCurrentTextColor());
        assertEquals(400, stored(save).resolution);
        shadowOf(save.resolutionSeek).getOnSeekBarChangeListener().onStopTrackingTouch(save.resolutionSeek);
        // As with duration, the resolution is stored only on the lift.
        assertEquals(800, stored(save).resolution);
    }

    @Test
    public void saveRendersTheMp4AndOpensTheVideoScreen() throws Exception {
        ActivitySave save = open(400, 300, 6000);
        // Progress 6000 sets a 4000 ms video; the 120 frames checked below make that 30 frames per
        // second.
        save.tempoSeek.setProgress(6000);
        save.findViewById(R.id.btSalvar).performClick();
        VideoExportTask task = save.saveTask;
        NumberProgressBar bar = task.progressDialog.findViewById(R.id.saveProgress);
        // The progress dialog exists as soon as the task starts and reads 0 before any frame is
        // written.
        assertEquals(0, bar.getProgress());
        await(save::isFinishing);
        assertEquals(100, bar.getProgress());
        assertFalse(task.progressDialog.isShowing());
        Intent video = shadowOf(save).getNextStartedActivity();
        assertEquals(ActivityVideoView.class.getName(), video.getComponent().getClassName());
        File mp4 = new File(video.getStringExtra("Filepath"));
        // The MP4 must land in the videos output folder, named after the project "p", an
        // underscore and digits.
        assertEquals(new File(BitmapUtils.getOutputDir(save.getString(R.string.videos_folder)), mp4.getName()), mp4);
        assertTrue(mp4.getName().matches("p_\\d+\\.mp4"));
        // The media scanner must have been given the new file's path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp4.getAbsolutePath()));

        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta();
        assertEquals(120, meta.getTotalFrames());
        // A 400x300 project exports at 600x450, so source coordinates scale by 1.5 in the frames.
        assertEquals(600, meta.getVideoCodecMeta().getSize().getWidth());
        assertEquals(450, meta.getVideoCodecMeta().getSize().getHeight());
        // Frame 30 is a quarter of the 120 frames.
        Picture first = FrameGrab.getFrameFromFile(mp4, 0), quarter = FrameGrab.getFrameFromFile(mp4, 30);
        // This region sits inside the masked patch scaled by 1.5 (390..570 by 60..210), which must
        // stay still: the mean luma change stays under 3.
        assertTrue(difference(first, quarter, 400, 70, 160, 130) < 3);
        // This region covers the arrow's surroundings, source 100..160 by 130..170 scaled by 1.5,
        // and must change by more than 20 on average.
        assertTrue(difference(first, quarter, 150, 195, 90, 60) > 20);
        // Each frame is drawn over the plain image. A quarter in, the edge of x = 100 lies at 115 in
        // the quarter phase and at 145 in the three-quarter one; in between (x 120-128, y 146-154,
        // 1.5 times that exported) the latter's black at half alpha and the former's white at a
        // quarter over the white image give mid grey. Frame 0, the half-way phase alone, is black
        // there; black to white spans about 240 luma steps.
        assertEquals(120, difference(first, quarter, 180, 219, 12, 12), 12);
    }

    @Test
    public void aTurnMidExportShowsTheProgressAgainAndTheNewScreenCloses() throws Exception {
        ActivitySave save = open(400, 300, 6000);
        save.findViewById(R.id.btSalvar).performClick();
        VideoExportTask task = save.saveTask;
        // recreate stands for a rotation; the new instance must pick up the same running task and
        // show its dialog again.
        ActivitySave turned = controller.recreate().get();
        assertSame(task, turned.saveTask);
        assertTrue(task.progressDialog.isShowing());
        // The finished export must reach the new instance, which closes and starts the video
        // screen.
        await(turned::isFinishing);
        assertFalse(task.progressDialog.isShowing());
        assertEquals(ActivityVideoView.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
    }

    private static double difference(Picture a, Picture b, int x0, int y0, int w, int h) {
        // Mean absolute difference of plane 0, the luma plane, over the w by h rectangle at (x0,
        // y0); the rectangle must lie inside the plane or the index runs past the array.
        long sum = 0;
        for (int y = y0; y < y0 + h; y++)
            for (int x = x0; x < x0 + w; x++) {
                int i = y * a.getPlaneWidth(0) + x;
                // jcodec stores samples as signed bytes offset from 0..255; the offset cancels in
                // the difference, so the result is in luma steps.
                sum += Math.abs(a.getPlaneData(0)[i] - b.getPlaneData(0)[i]);
            }
        return sum / (double) (w * h);
    }

    @Test
    public void aFailedExportClosesTheDialogAndSaysSo() throws Exception {
        ActivitySave save = open(400, 300, 6000);
        // Replacing the videos folder with a plain file makes the export unable to write there;
        // assertTrue requires both the delete and the create to succeed.
        File folder = BitmapUtils.getOutputDir(save.getString(R.string.videos_folder));
        assertTrue(folder.delete() && folder.createNewFile());
        save.findViewById(R.id.btSalvar).performClick();
        VideoExportTask task = save.saveTask;
        // Waiting on the dialog rather than on finishing, since a failed export leaves the screen
        // open.
        await(() -> !task.progressDialog.isShowing());
        assertTrue(ShadowToast.showedToast("Fail to generating video!"));
        assertNull(shadowOf(save).getNextStartedActivity());
        // After recreation the dialog of the failed task must not reappear.
        controller.recreate();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeFinishesTheScreen() throws Exception {
        ActivitySave save = open(400, 300, 6000);
        save.findViewById(R.id.cancle_save).performClick();
        assertTrue(save.isFinishing());
    }
}
