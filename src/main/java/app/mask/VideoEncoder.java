/*
 * Wraps a jcodec sequence encoder: frames passed to encodeFrame are appended in call order, and
 * finish is called once after the last frame.
 */
package app.mask;

import android.graphics.Bitmap;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Encodes frames into an H.264 MP4 file through jcodec.
 */
public class VideoEncoder {
    public final AndroidSequenceEncoder encoder;

    public VideoEncoder(File file, int width, int height, int fps, int durationMs) throws IOException {
        encoder = AndroidSequenceEncoder.createSequenceEncoder(file, fps);
    }

    public void encodeFrame(Bitmap frame) throws IOException {
        encoder.encodeImage(frame);
    }

    public void finish() throws IOException {
        encoder.finish();
    }
}
