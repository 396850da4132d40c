package app.listeners;

import news.TrafficNewsView;

/**
 * Callback that receives a TrafficNewsView as its result.
 */
public interface ResultListener {

    void onResult(TrafficNewsView newsView);

}
