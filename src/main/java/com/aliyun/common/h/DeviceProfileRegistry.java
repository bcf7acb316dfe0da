/*
 * Maps device model names to DeviceProfile objects. When the class loads, one instance is created,
 * and a static block builds seven profiles that each carry a single YUV420_FORMAT_KEY swap and
 * registers each profile under its model name. get returns null for any unregistered model.
 */
package com.aliyun.common.h;

import java.util.HashMap;

public class DeviceProfileRegistry {

    /**
     * Must stay above the static block: static initializers run in source order, so moving it
     * below would leave INSTANCE null when the block calls register.
     */
    private static DeviceProfileRegistry INSTANCE = new DeviceProfileRegistry();

    static {
        DeviceProfile huaweiP6 = new DeviceProfile(DeviceModels.ModelNames.HUAWEI_P6_U06);
        huaweiP6.getOptions().put(CodecOptions.YUV420_FORMAT_KEY, 21, 39);

        DeviceProfile eva_al00ProFile = new DeviceProfile(DeviceModels.ModelNames.EVA_AL00);
        eva_al00ProFile.getOptions().put(CodecOptions.YUV420_FORMAT_KEY, 39, 21);

        DeviceProfile pe_tl00mProFile = new DeviceProfile(DeviceModels.ModelNames.PE_TL00M);
        pe_tl00mProFile.getOptions().put(CodecOptions.YUV420_FORMAT_KEY, 39, 21);

        DeviceProfile pe_cl00ProFile = new DeviceProfile(DeviceModels.ModelNames.PE_CL00);
        pe_cl00ProFile.getOptions().put(CodecOptions.YUV420_FORMAT_KEY, 39, 21);

        DeviceProfile eva_al10ProFile = new DeviceProfile(DeviceModels.ModelNames.EVA_AL10);
        eva_al10ProFile.getOptions().put(CodecOptions.YUV420_FORMAT_KEY, 20, 19);

        DeviceProfile l02ProFile = new DeviceProfile(DeviceModels.ModelNames.H60_L02);
        l02ProFile.getOptions().put(CodecOptions.YUV420_FORMAT_KEY, 20, 19);

        DeviceProfile mt7ProFile = new DeviceProfile(DeviceModels.ModelNames.HUAWEI_MT7_UL00);
        mt7ProFile.getOptions().put(CodecOptions.YUV420_FORMAT_KEY, 20, 19);


        INSTANCE.register(huaweiP6.getModel(), huaweiP6);
        INSTANCE.register(eva_al00ProFile.getModel(), eva_al00ProFile);
        INSTANCE.register(pe_tl00mProFile.getModel(), pe_tl00mProFile);
        INSTANCE.register(pe_cl00ProFile.getModel(), pe_cl00ProFile);
        INSTANCE.register(eva_al10ProFile.getModel(), eva_al10ProFile);
        INSTANCE.register(l02ProFile.getModel(), l02ProFile);
        INSTANCE.register(mt7ProFile.getModel(), mt7ProFile);
    }

    /**
     * Set while INSTANCE is constructed, which happens before the static block runs, so it is
     * already non-null when profiles are registered despite being declared lower.
     */
    private HashMap<String, DeviceProfile> profiles = new HashMap<>();

    public static DeviceProfileRegistry getInstance() {
        return INSTANCE;
    }

    public DeviceProfile get(String modelName) {
        return profiles.get(modelName);
    }

    /**
     * Registering the same model again replaces the earlier profile.
     */
    public void register(String model, DeviceProfile profile) {
        profiles.put(model, profile);
    }
}
