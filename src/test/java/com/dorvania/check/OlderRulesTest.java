package com.dorvania.check;

import static org.junit.Assert.assertEquals;

import com.dorvania.util.Encryption;

import org.junit.Test;

/** Rules the older network check and requests rest on. */
public class OlderRulesTest {

    /** The ping summary's loss, as the local check reads each line of ping's output. */
    @Test
    public void lossRateOfPingLines() {
        assertEquals(0, WifiSetting.getLossRateByPingString("3 packets transmitted, 3 received, 0% packet loss, time 2015ms"));
        assertEquals(33, WifiSetting.getLossRateByPingString("3 packets transmitted, 2 received, 33% packet loss, time 2003ms"));
        assertEquals(-1, WifiSetting.getLossRateByPingString("64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.04 ms"));
    }

    /** The request signature: HMAC-SHA1 of the data under the key, in Base64. */
    @Test
    public void signature() {
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=",
                Encryption.EnResult("The quick brown fox jumps over the lazy dog", "key"));
    }
}
