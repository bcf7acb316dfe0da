/*
 * Groups device model name strings as constants in the nested ModelNames class;
 * DeviceProfileRegistry registers one codec profile under each of them.
 */
package com.aliyun.common.h;

public class DeviceModels {
    public static class ModelNames {
        public static final String HUAWEI_P6_U06="HUAWEI P6-U06";
        public static final String EVA_AL00 = "EVA-AL00";
        public static final String PE_TL00M = "PE-TL00M";
        public static final String PE_CL00 = "PE-CL00";
        public static final String EVA_AL10 = "EVA-AL10";
        public static final String H60_L02="H60-L02";
        public static final String HUAWEI_MT7_UL00 ="HUAWEI MT7-UL00";
    }
}
