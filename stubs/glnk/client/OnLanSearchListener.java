/*
 * Stand-in for the glnk P2P SDK's LAN search listener (the SDK's core is not in the tree and not
 * served): what LanSearcher hands on from its native layer, each camera found (uid, IP) and the end
 * of the search.
 */
package glnk.client;

public interface OnLanSearchListener {
    void onSearched(String gid, String ip);

    /** A camera found by the search's second kind of answer; no caller takes it apart. */
    default void onSearched2(String gid, String ip) {
    }

    void onSearchFinish();
}
