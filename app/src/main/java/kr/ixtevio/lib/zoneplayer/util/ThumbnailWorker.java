/*
 * Generates video thumbnails on one background thread. enqueue adds items to a lock-guarded queue
 * and signals the worker, which takes each item, reads a frame from the path in its note field,
 * scales it to width by height, stores it in BitmapCache under its checksum and hands the item to
 * the BarrierController. After handing an item over, the worker blocks in the controller's await
 * before looping, so the next thumbnail is delivered only after await returns. start must be
 * called with a controller before any item is processed; stop2 sets the stop flag and interrupts
 * the thread.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.ixtevio.lib.zoneplayer.interfaces.BarrierController;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;

public class ThumbnailWorker implements Runnable {

    public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_HEIGHT = 60;

    protected Thread thread;

    private final Queue<ContentInfo> queue = new LinkedList<ContentInfo>();
    private boolean stopRequested = false;
    private final Lock lock = new ReentrantLock();
    private final Condition queueNotEmpty = lock.newCondition();
    /**
     * Set by start and cleared by run on exit, so it is only valid while a worker thread is
     * running.
     */
    private BarrierController callback;
    private BitmapCache bitmapCache;
    private int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;

    public ThumbnailWorker(Context ctx) {
        bitmapCache = BitmapCache.getInstance(ctx);
    }

    public ThumbnailWorker(Context ctx, int width, int height) {
        this(ctx);
        this.width = width;
        this.height = height;
    }

    public void enqueue(ContentInfo content) {
        // An item that is already cached and marked priority 1, which run sets after producing its
        // thumbnail, is not queued again; a cached item with any other priority is still queued.
        Bitmap cacheBitmap = bitmapCache.getBitmap(content.checksum);

        // if cacheBitmap exist, skip inputting queue
        if ((cacheBitmap != null) && (content.priority == 1)) {
            return;
        }

        lock.lock();
        queue.add(content);
        queueNotEmpty.signal();
        lock.unlock();
    }

    public void clearQueue() {
        lock.lock();
        queue.clear();
        lock.unlock();
    }

    public void start(BarrierController callback) {
        if (stopRequested && thread != null) {
            // Wait for the thread asked to stop so that its exit does not undo this start.
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        stopRequested = false;
        // A live thread is reused, and the callback passed to this call is then ignored.
        if (thread == null || thread.getState() == Thread.State.TERMINATED) {
            this.callback = callback;

            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop2() {
        stopRequested = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        ContentInfo info;
        loop:
        while (!stopRequested) {
            callback.release();

            lock.lock();

            // Wait for signal
            while (queue.size() == 0) {
                try {
                    queueNotEmpty.await();
                } catch (InterruptedException e) {
                    Logger.log("interruption probably requested by stop()");
                    // await reacquires the lock before throwing, so the lock must be released here
                    // before leaving the loop.
                    lock.unlock();
                    break loop;
                }
            }

            // poll cannot return null here, because the wait loop ensures the queue is non-empty
            // while the lock is held.
            info = queue.poll();
            lock.unlock();

            // Get bitmap
            final int width = this.width, height = this.height;
            // Items without a path are dropped without calling the controller.
            if (info.note == null) continue;

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                mediaMetadataRetriever.setDataSource(info.note);
                bitmap = mediaMetadataRetriever.getFrameAtTime();
            } catch (RuntimeException e) {
                Logger.log("could not read a frame: " + e);
            }
            try {
                mediaMetadataRetriever.release();
            }catch (IOException e){
                throw new RuntimeException(e);
            }

            // Frames that could not be read are skipped without notifying the controller.
            if (bitmap == null) continue;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            if (bitmap != null) {
                info.priority = 1;
                info.icon = bitmap;
                bitmapCache.putBitmap(info.checksum, bitmap);
                callback.setListener(info);
                try {
                    callback.await();
                } catch (InterruptedException e) {
                    Logger.log("interruption probably requested by stop()");
                    break;
                } catch (BrokenBarrierException e) {
                    Logger.log("Unexpected BrokenBarrierException");
                    e.printStackTrace();
                    break;
                }
            }
        }
        callback = null;
    }
}
