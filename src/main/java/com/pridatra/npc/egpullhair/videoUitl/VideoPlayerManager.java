package com.pridatra.npc.egpullhair.videoUitl;

/**
 * Keeps the one player that may play at a time. A player that starts becomes the current one
 * and the previous one is released.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    private TxVideoPlayer currentPlayer;

    private VideoPlayerManager() {
    }

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public TxVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Makes player the current one, releasing the one before it.
     */
    public void setCurrentPlayer(TxVideoPlayer player) {
        if (currentPlayer != player) {
            releasePlayer();
            currentPlayer = player;
        }
    }

    /**
     * Releases the current player (it goes back to idle) and forgets it.
     */
    public void releasePlayer() {
        if (currentPlayer != null) {
            TxVideoPlayer player = currentPlayer;
            currentPlayer = null;
            player.release();
        }
    }

    /**
     * Forgets player if it is the current one (it released itself).
     */
    void forget(TxVideoPlayer player) {
        if (currentPlayer == player) {
            currentPlayer = null;
        }
    }

    /**
     * Same as {@link #releasePlayer()}.
     */
    public void release() {
        releasePlayer();
    }

    /**
     * Back press while the current player is full screen leaves full screen and consumes the
     * press (true); otherwise false and the screen handles it.
     */
    public boolean handleBackPressed() {
        if (currentPlayer != null && currentPlayer.isFullScreen()) {
            return currentPlayer.exitFullScreen();
        }
        return false;
    }
}
