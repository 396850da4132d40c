package com.galbefen.loader;

/** Told, on the main thread, whether an ImageLoader put its picture in the view. */
public interface LoadCallback {
    void onSuccess();

    void onFailure();
}
