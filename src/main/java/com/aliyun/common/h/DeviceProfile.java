/*
 * Pairs a model name with a CodecOptions table, which starts empty and is filled in place through
 * getOptions or replaced with setOptions.
 */
package com.aliyun.common.h;

public class DeviceProfile {
    private String model;
    private CodecOptions options = new CodecOptions();

    public DeviceProfile(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOptions(CodecOptions options) {
        this.options = options;
    }

    public CodecOptions getOptions() {
        return options;
    }
}
