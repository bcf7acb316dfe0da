/*
 * A preset number with a file path and delete flag, ordered by preset ascending.
 */
package com.dorvania.yicamera.bean;

public class PresetFile implements Comparable {
    public int preset;
    public String filePath;
    public boolean isDelete;

    /**
     * Returns -1, 0 or 1 by preset; for example, this 2 against 5 gives -1, and a null argument
     * gives 1.
     */
    public int comparePreset(PresetFile presetFile) {
        if (presetFile == null) {
            return 1;
        }
        if (presetFile.preset > preset) {
            return -1;
        } else if (presetFile.preset < preset) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(Object o) {
        return comparePreset((PresetFile) o);
    }

    @Override
    public String toString() {
        return "preset:" + preset + ", isDelete:" + isDelete + ", filePath:" + filePath;
    }
}
