package com.syvolin.yiplayer.ad;

import com.tutk.IOTC.Packet;

import java.util.Arrays;

public class PacketCrypto {
    public static byte[] decryptPacket(byte[] packet, String key) {
        // Only the first 16 characters of the key are used
        String aesKey = key.length() > 16 ? key.substring(0, 16) : key;
        try {
            // The first four bytes hold the payload length; decrypted bytes past it are zeroed
            int length = Packet.byteArrayToInt(packet, 0, false);
            byte[] decrypted = AesCrypto.decrypt(packet, 4, packet.length - 4, aesKey);
            if(decrypted != null && length < decrypted.length) {
                Arrays.fill(decrypted, length, decrypted.length, (byte) 0);
            }

            return decrypted;
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
