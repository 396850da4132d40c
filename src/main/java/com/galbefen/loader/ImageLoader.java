package com.galbefen.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture into an ImageView off the main thread (written from AdActivity's calls): the
 * copy saved at localPath when there is one, else the picture at the url given to execute, saved
 * at localPath when saveLocal is set. The callback, if set by then, hears the outcome.
 */
public class ImageLoader {
    private final ImageView imageView;
    private final String localPath;
    private final boolean saveLocal;
    private LoadCallback callback;

    public ImageLoader(ImageView imageView, String localPath, boolean saveLocal) {
        this.imageView = imageView;
        this.localPath = localPath;
        this.saveLocal = saveLocal;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void execute(final String url) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            if (bitmap != null) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String url) {
        File file = new File(localPath);
        if (file.exists()) {
            Bitmap local = BitmapFactory.decodeFile(localPath);
            if (local != null) {
                return local;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            if (bitmap != null && saveLocal) {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            return bitmap;
        } catch (Exception e) {
            if (connection != null) connection.disconnect();
            return null;
        }
    }
}
