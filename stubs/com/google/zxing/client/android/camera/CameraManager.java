// A stand-in for the zxing scanner app's CameraManager in this project's host: there is no camera,
// so the host puts the text of a code in front of it with CameraManager.show(text), and the next
// preview frame reads that text once.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicReference;

public final class CameraManager {
    private static final AtomicReference<String> inView = new AtomicReference<String>();
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** Puts a code whose text is given in front of the camera (null takes it away). */
    public static void show(String text) {
        inView.set(text);
    }

    /** Reads one preview frame: the text of the code in view, which the scan takes, or null. */
    public String readFrame() {
        return inView.getAndSet(null);
    }

    /** The viewfinder frame: a square of 5/8 of the screen's shorter side, in its middle. */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
