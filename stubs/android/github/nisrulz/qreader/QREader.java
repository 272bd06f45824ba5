// Stand-in for QREader (github.nisrulz.qreader; a camera device we do not have here): no camera. A reader
// keeps its listener and the SurfaceView it was given, and is running between start()/initAndStart() and
// stop()/releaseAndCleanup(); after releaseAndCleanup() only initAndStart() brings it back. A run or a test
// holds a code in front of the camera with QREader.scan(text): every running reader's listener gets the
// text on a detector thread, as from the real detector.
package github.nisrulz.qreader;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class QREader {

    /**
     * The library also defines a front-camera constant; only BACK_CAM exists here.
     */
    public static final int BACK_CAM = 0;

    private static final String TAG = "QREader";
    private static final Set<QREader> readers = Collections.newSetFromMap(new WeakHashMap<QREader, Boolean>());

    private final QRDataListener listener;
    private SurfaceView surfaceView;
    private boolean initialized = true;
    private boolean running;

    private QREader(Builder builder) {
        listener = builder.listener;
        // The surface is only kept for getSurfaceView() and never drawn on, where the library
        // shows the camera preview in it.
        surfaceView = builder.surfaceView;
        synchronized (readers) {
            readers.add(this);
        }
    }

    public static class Builder {

        private final QRDataListener listener;
        private final SurfaceView surfaceView;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.surfaceView = surfaceView;
            this.listener = listener;
        }

        /**
         * Facing, autofocus, height and width are accepted and dropped here; the library uses them
         * to open and size the camera preview.
         */
        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            return new QREader(this);
        }
    }

    public synchronized void start() {
        if (!initialized) {
            Log.w(TAG, "start() on a released reader does nothing: use initAndStart(SurfaceView)");
            return;
        }
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void releaseAndCleanup() {
        running = false;
        initialized = false;
    }

    public synchronized void initAndStart(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        initialized = true;
        running = true;
    }

    public synchronized boolean isCameraRunning() {
        return running;
    }

    /** Stand-in only: the preview surface the reader draws on. */
    public synchronized SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Stand-in only: a QR code holding {@code text} is in front of the camera. Each running reader's
     * listener gets it on a detector thread; returns once they have, with the number of readers reached.
     */
    public static int scan(final String text) throws InterruptedException {
        List<QREader> running = new ArrayList<>();
        synchronized (readers) {
            for (QREader reader : readers) {
                if (reader.isCameraRunning()) {
                    running.add(reader);
                }
            }
        }
        for (final QREader reader : running) {
            Thread detector = new Thread(new Runnable() {
                @Override
                public void run() {
                    reader.listener.onDetected(text);
                }
            }, "QREader detector");
            detector.start();
            detector.join();
        }
        return running.size();
    }
}
