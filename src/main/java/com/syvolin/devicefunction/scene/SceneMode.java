/*
 * Holds one row of the scene list: its title, mode number, selected flag and schedule label.
 */
package com.syvolin.devicefunction.scene;

public class SceneMode {
    public String title;
    public int mode;
    public boolean selected;
    public String label;

    public SceneMode(String title, int mode) {
        this.title = title;
        this.mode = mode;
    }
}
