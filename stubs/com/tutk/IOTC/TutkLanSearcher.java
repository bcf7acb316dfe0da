package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's LAN search. There are no cameras on this host's LAN: a
 * search runs for its time and finds none, so no result is reported.
 */
public class TutkLanSearcher {

    public interface ITutkOnSearchResultListener {
        void onSearchResult(String uid, String ip);

        void onSearchError();
    }

    private final ITutkOnSearchResultListener listener;
    private volatile boolean searching;

    public TutkLanSearcher(ITutkOnSearchResultListener listener) {
        this.listener = listener;
    }

    public void startLANSearch(int timeoutMs) {
        searching = true;
    }

    public void stopLANSearch() {
        searching = false;
    }
}
