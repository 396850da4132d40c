package com.td.mapwityou_map;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG = MwyMapView.class.getSimpleName();

    Context context;
    Bitmap[] markerImages;

    public ArrayList<String> missingMapTileDownloadingList; // these map tiles are being downloaded.

    /**
     * A null old fix always loses. Otherwise a fix more than two minutes newer wins, and one more
     * than two minutes older loses. Inside that window, accuracy decides.
     */
    protected boolean isBetterLocation(Location loc, Location oldLoc) {

        if(oldLoc == null)
            return true;

        if(isSameProvider(loc.getProvider(), oldLoc.getProvider()))
            return true;

        long timeDiff = loc.getTime() - oldLoc.getTime();

        // 1000 * 60 * 2 = 120000 ms, which is two minutes. A newer fix beyond this wins no matter
        // its accuracy.
        boolean isSignificantlyNewer = timeDiff > 1000 * 60 * 2;
        boolean isSignificantlyOlder = timeDiff < -1000 * 60 * 2;
        boolean isNewer = timeDiff > 0;

        if(isSignificantlyNewer){
            return true;
        } else if(isSignificantlyOlder){
            return false;
        }

        // Accuracy is a radius in meters, so lower is better. The int cast truncates toward zero,
        // so 5.4 - 5.0 = 0.4 gives 0, and such fixes count as equally accurate.
        int accuracyDiff = (int) (loc.getAccuracy() - oldLoc.getAccuracy());
        boolean isLessAccurate = accuracyDiff > 0;
        boolean isMoreAccurate = accuracyDiff < 0;

        if(isMoreAccurate){
            return true;
        } else if(isNewer && !isLessAccurate){
            return true;
        }

        return false;
    }

    /**
     * This comparison handles null: two null providers count as the same.
     */
    private boolean isSameProvider(String provider, String oldLocProvider) {

        if(provider == null){
            return oldLocProvider == null;
        }
        return provider.equals(oldLocProvider);
    }

    public void setMarkerImages(Bitmap[] markerImages){

        this.markerImages = markerImages;
    }

    public Bitmap[] getMarkerImages(){

        return markerImages;
    }

    public void setMapLang(String lang){

        Common.lang = lang;
    }

    /**
     * The method string picks the download mode. Both tile modes end in onPostExecute, whether
     * they succeeded or failed.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        String method;
        boolean showErrMsg;
        String link = "";
        String params;

        public DownloadFileAsync(String method, boolean showErrMsg, String params){

            this.method = method;
            this.showErrMsg = showErrMsg;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {

            // The link is kept so onPostExecute can remove it from the downloading list.
            link = aurl[0];
            String result = "success";

            // Any other method does nothing and returns "success".
            if(method.equals("maptile")){ // download a map tile

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream is = null;

                try {

                    URL url = new URL(aurl[0]);
                    is = url.openStream();

                    byte[] byteChunk = new byte[4096];
                    int n;

                    while ((n = is.read(byteChunk)) > 0) {

                        baos.write(byteChunk, 0, n);
                    }

                } catch (IOException e) {

                    Log.e(TAG, e.toString());
                    result = "fail";

                } finally {

                    if (baos != null) {

                        try {

                            baos.close();

                        } catch (Exception e) {	}
                    }

                    if(is != null){

                        try{

                            is.close();

                        }catch (Exception e) {	}
                    }
                }

            }else if(method.equals("maptile_sd")){

                // params is split on '#' and needs at least four fields. Field 3 names the tile
                // file under Common.FOLDER_PATH.
                String[] parseParam = params.split("#");

                URL url = null;

                try {

                    url = new URL(aurl[0]);
                }
                catch (MalformedURLException e) { }

                try {

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setRequestProperty ( "User-Agent", "Chrome" );
                    connection.connect();
                    InputStream is = connection.getInputStream();

                    BufferedOutputStream bos = null;

                    try{

                        File file2 = new File(Common.FOLDER_PATH + parseParam[3]);
                        byte[] bytes = null;
                        // The file is created before any bytes arrive. If the download fails, an
                        // empty file stays behind until the cleanup below.
                        file2.createNewFile();
                        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                        int limit = 1024;
                        byte buffer[] = new byte[limit];
                        int read;

                        while ((read = is.read(buffer )) != -1) {
                            ostream.write(buffer, 0, read);
                        }

                        // The whole tile is held in memory twice, as raw bytes and then encrypted.
                        // That is why OutOfMemoryError is caught and reported as "fail".
                        bytes = ostream.toByteArray();

                        bytes = Common.encryptFile(getImageKey(), bytes);

                        bos = new BufferedOutputStream(new FileOutputStream(file2));
                        bos.write(bytes);
                        bos.flush();
                        bos.close();

                    } catch (OutOfMemoryError e2) {

                        Log.e(TAG, e2.toString());
                        System.gc();
                        result = "fail";

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        result = "fail";
                    }
                    finally{

                        if(bos != null){

                            try{

                                bos.close();

                            }catch(Exception e){	}
                        }

                        if(is != null){

                            try{

                                is.close();

                            }catch(Exception e){	}
                        }
                    }

                } catch (OutOfMemoryError e2) {

                    Log.e(TAG, e2.toString());
                    System.gc();
                    result = "fail";

                } catch (FileNotFoundException e) {

                    // the tile is missing on the server, store a sea tile instead
                    try{

                        File file = new File(Common.FOLDER_PATH + parseParam[3]);

                        file.createNewFile();

                        // The asset name follows the tile size, e.g. 256 gives "sea_256.png". On
                        // this path the result stays "success".
                        Bitmap bm = Common.getBitmapFromAsset("sea_" + Common.MAP_TILE_SIZE + ".png", context);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] bytes = stream.toByteArray();

                        bytes = Common.encryptFile(getImageKey(), bytes);

                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        bos.write(bytes);
                        bos.flush();
                        bos.close();

                    } catch (Exception e2) {
                        Log.e(TAG, e.toString());
                    }

                } catch (Exception e) {

                    Log.e(TAG, e.toString());
                }

                try {

                    // A zero-length file means nothing was written, so it is removed.
                    File tmpFile = new File(Common.FOLDER_PATH + parseParam[3]);

                    if(tmpFile.length() == 0){

                        tmpFile.delete();
                    }

                }catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String unused) {

            if(method.equals("maptile") || method.equals("maptile_sd")){

                // onPostExecute runs on the UI thread, so the list is changed there. Removing the
                // link lets the tile be requested again, and invalidate redraws with whatever is
                // now stored.
                missingMapTileDownloadingList.remove(link);
                invalidate();
            }
        }
    }
}
