// Stand-in for the device's window sidecar API (androidx.window:window-sidecar, which no registry
// serves; a device supplies the real class): only what app.display.fold's filters use.
package androidx.window.sidecar;

import android.graphics.Rect;

/** One display feature the device reports: its kind (a fold or a hinge) and its bounds in the window. */
public final class SidecarDisplayFeature {
    public static final int TYPE_FOLD = 1;
    public static final int TYPE_HINGE = 2;

    private Rect rect = new Rect();
    private int type;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
