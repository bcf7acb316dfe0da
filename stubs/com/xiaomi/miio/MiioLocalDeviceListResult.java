// Stands for the miio local SDK's list of devices that answered on the LAN (Xiaomi's LAN device
// library, not served).
package com.xiaomi.miio;

import java.util.ArrayList;
import java.util.List;

public class MiioLocalDeviceListResult extends MiioLocalResult {
    public List<MiioLocalRpcResult> list = new ArrayList<>();

    public MiioLocalDeviceListResult(MiioLocalErrorCode code) {
        super(code);
    }
}
