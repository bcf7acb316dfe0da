/*
 * Probes a device by UID through PPPP_Probe and parses the reply into IpSegment entries. It treats
 * the sum of endValue as sent and the sum of startValue as received, buckets received/sent as a
 * percentage, and reports the bucket with location and network type through StatisticHelper. All
 * work happens synchronously inside run().
 */
package com.dorvania.yicamera.task;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.IpSegment;
import com.p2p.pppp_api.PPPP_APIs;
import com.tutk.IOTC.Packet;
import com.syvolin.log.AntsLog;

import java.util.List;

public class TnpUdpTestTask implements Runnable{
    public static final String PROBE_KEY_B = "MNFFJLLGINFJKGHDOCFOPEELGFCHFAHOHOEILAJKIOBNCBADPNIOBDMAPCDDADKJOIKADEPOMEDOANDCBM";
    public static final String PROBE_KEY_C = "MNFFJLLHIFEHKHHCOAEKPMEKGCCAFHHJHJEPLPIPIAAMDJBHPGJIAHNHOHCGBMLGPPKNDNONNNDKAPCJ";
    public static final String PROBE_KEY_D = "MNFFJLLCIEFAKMGGPAFDPLFJHECIEEGKHGECKEIIILAHDCBLPOJAAPNPOPCJBJKNPLKPDAOANDDCAECC";

    public static final String REGION_NA = "NA";
    public static final String REGION_EU = "EU";
    public static final String REGION_AS = "AS";

    public static final String NET_3G = "3G";
    public static final String NET_WIFI = "WIFI";

    /**
     * Buckets are open on the left and closed on the right, with exact zero kept separate, so each
     * percentage from 0 to 100 matches exactly one label.
     */
    public static final String RANGE_ZERO = "[0]";
    public static final String RANGE_0_20 = "(0,20]";
    public static final String RANGE_20_50 = "(20,50]";
    public static final String RANGE_50_80 = "(50,80]";
    public static final String RANGE_80_100 = "(80,100]";

    public static final String LOG_TAG = "TnpUDPTestAsyncTask";

    private Context context;
    private String location;
    private String deviceUid;
    private String networkType;

    public TnpUdpTestTask(Context context, String location, String deviceUid, String networkType) {
        this.context = context;
        this.location = location;
        this.deviceUid = deviceUid;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        byte[] result = new byte[4096];
        // The reply is written into result, and ret is its length; a ret of 0 or less, or more
        // than the buffer size, skips reporting.
        int ret = PPPP_APIs.PPPP_Probe(deviceUid, 10, result, 4096);
        if (ret > 0 && ret <= 4096) {
            String data = Packet.byteArrayToString(result, ret);

            // Only the second element of parseIpRules' result is used, through an unchecked cast
            // to a list of IpSegment.
            List<IpSegment> list = (List<IpSegment>) (List) IpSegment.parseIpRules(data).second;
            double send = 0;
            double receive = 0;
            for (IpSegment segment : list
                    ) {
                send += segment.endValue;
                receive += segment.startValue;
            }
            String range = "";
            // Example: receive 30 and send 40 give 75%, which falls in "(50,80]". A send total of
            // 0 skips the division, and a percentage above 100 leaves range empty, so neither case
            // is reported.
            if (send > 0) {
                double percent = receive / send * 100;
                if (percent == 0) {
                    range = RANGE_ZERO;
                } else if (percent > 0 && percent <= 20) {
                    range = RANGE_0_20;
                } else if (percent > 20 && percent <= 50) {
                    range = RANGE_20_50;
                } else if (percent > 50 && percent <= 80) {
                    range = RANGE_50_80;
                } else if (percent > 80 && percent <= 100) {
                    range = RANGE_80_100;
                }
                AntsLog.d(LOG_TAG, "percent:" + percent + ", receive/send:" + receive + "/" + send);
            }
            if (!TextUtils.isEmpty(range)) {
                AntsLog.d(LOG_TAG, "location:" + location + ", networkType:" + networkType + ", range:" + range);
                StatisticHelper.reportTnpUdpTest(context, location, networkType, range);
            }
        }
    }
}
