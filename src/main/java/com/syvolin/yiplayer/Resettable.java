/*
 * Marks players that can be reset; CombinedPlayer.reset forwards only to these.
 */
package com.syvolin.yiplayer;

public interface Resettable {
    public void reset();
}
