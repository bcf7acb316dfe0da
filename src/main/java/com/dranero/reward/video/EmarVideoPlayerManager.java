package com.dranero.reward.video;

/**
 * Keeps the one player that is playing, so it can be released when its page goes away.
 */
public class EmarVideoPlayerManager {
    private static final EmarVideoPlayerManager INSTANCE = new EmarVideoPlayerManager();

    private EmarVideoPlayer currentPlayer;

    private EmarVideoPlayerManager() {
    }

    public static EmarVideoPlayerManager instance() {
        return INSTANCE;
    }

    void setCurrentNiceVideoPlayer(EmarVideoPlayer player) {
        if (currentPlayer != player) {
            releaseNiceVideoPlayer();
            currentPlayer = player;
        }
    }

    public void releaseNiceVideoPlayer() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
    }
}
