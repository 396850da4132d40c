/*
 * Downloads the still-pending camera images for the activity's current route, one request at a
 * time. loadRouteCctvList copies each camera URL from context.cctvs into missingCctvImageList and
 * posts checkImageDL. When a download answers, its response removes that URL from both lists,
 * refreshes the adapter, and schedules checkImageDL again after 50 ms, so requests follow one
 * another. loadCctvStarted makes later loads do nothing until clearCctvDLList resets it.
 */
package com.galbefen.elderly.ui;

import android.os.Handler;
import android.widget.ListView;

import com.galbefen.Common;
import com.galbefen.HttpAsync3;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_cctvListAdapter;

import java.io.File;
import java.util.ArrayList;

public class CctvContent {
    private static final String TAG = CctvContent.class.getSimpleName();
    ListView mainListView;
    /**
     * URLs still waiting to be checked. A URL leaves this list only when its download response
     * arrives.
     */
    public ArrayList<String> missingCctvImageList;
    /**
     * URLs whose request is in flight. checkImageDL starts a new request only while this list is
     * empty.
     */
    public ArrayList<String> missingCctvImageDownloadingList;
    private boolean loadCctvStarted = false;
    public E_cctvListAdapter cctvListAdapter;

    MainActivity context;

    public CctvContent(final MainActivity context) {
        this.context = context;
        missingCctvImageList = new ArrayList<String>();
        missingCctvImageDownloadingList = new ArrayList<String>();
    }

    /**
     * Empties the pending list and resets the flag, so the next loadRouteCctvList call rebuilds
     * the list from context.cctvs.
     */
    public void clearCctvDLList() {
        if (cctvListAdapter != null) cctvListAdapter.notifyDataSetChanged();
        missingCctvImageList.clear();
        loadCctvStarted = false;
    }

    public void loadRouteCctvList(boolean showCctvListView, ListView mainListView,
                                  E_cctvListAdapter cctvListAdapter) {
        // A repeat call before clearCctvDLList does nothing at all, and the new list view and
        // adapter passed in are ignored.
        if (!loadCctvStarted) {
            loadCctvStarted = true;
            this.mainListView = mainListView;
            this.cctvListAdapter = cctvListAdapter;

            // If the activity has no cameras, the flag still stays set and no check is scheduled.
            if (context.cctvs != null) {
                for (int i = 0; i < context.cctvs.length; i++) {
                    missingCctvImageList.add(context.cctvs[i].getUrl());
                }

                // Posting to a Handler on the current thread's looper runs the first check after
                // this call returns, not inside it.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkImageDL();
                    }
                });
            }
        }
    }

    // Downloads images that are missing or older than 90 seconds, one at a time
    synchronized private void checkImageDL() {
        // The size is read once, before the loop. Removals happen only later, in the response
        // callback.
        int missingImageListLength = missingCctvImageList.size();
        for (int i = 0; i < missingImageListLength; i++) {
            // The cache file name is the URL's file name without its extension plus ".dat". The
            // same relative path is passed to execute below, so the age check reads the file the
            // download writes.
            File f = new File(Common.FOLDER_PATH + "cctv/" +
                    Common.filenameWithoutExtension(missingCctvImageList.get(i)) + ".dat");
            long fileLAstModified = 0;
            if (f.exists()) {
                fileLAstModified = f.lastModified();
            }
            final String url = missingCctvImageList.get(i);
            // An image is fetched if it has no file or its file is more than 90000 ms old.
            // Example: a file written 60000 ms ago is skipped and stays in the pending list.
            if (((fileLAstModified == 0) || (System.currentTimeMillis() - fileLAstModified) > 90000)) {
                // Once one URL is added, the size check fails for the rest of this pass, so each
                // pass starts at most one request.
                if ((missingCctvImageDownloadingList.size() < 1) && (!missingCctvImageDownloadingList.contains(url))) {
                    missingCctvImageDownloadingList.add(url);
                    HttpAsync3 getCctvImageAysnc = new HttpAsync3(3, url);
                    getCctvImageAysnc.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
                        @Override
                        public void response(String result, String myParams) {
                            // Both removals run whenever the handler is called, whatever the
                            // result holds, so this URL is not queued again by this path.
                            missingCctvImageList.remove(url);
                            missingCctvImageDownloadingList.remove(url);
                            cctvListAdapter.notifyDataSetChanged();
                            Handler handler = new Handler();
                            // The 50 ms delay starts the next pass, which picks the next pending
                            // URL that still needs a download.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkImageDL();
                                }
                            }, 50);
                        }
                    });
                    getCctvImageAysnc.execute(url, "cctv/" +
                            Common.filenameWithoutExtension(url) + ".dat");
                }
            }
            if (missingCctvImageDownloadingList.size() > 2) {
                break;
            }
        }
    }
}
