/*
 * Joins received byte pieces into one array and builds reply packets that list missing piece
 * indexes. Each reply opens with three fields: the shared static REPLY_SEQ, the caller's
 * timeOfNotReceivedPiece and a count. Each field is the first four bytes of
 * Packet.intToByteArray_Little. REPLY_SEQ is static state shared by every call, so replies are
 * numbered in call order across the process.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class P2PPieceUtils {
    static int REPLY_SEQ = 0;

    /**
     * Returns null as soon as any piece is null, before anything is allocated. Otherwise it copies
     * the pieces in array order. For example, pieces of 3 and 5 bytes give an 8-byte array with
     * the second piece starting at index 3. An empty array gives an empty result.
     */
    public static byte[] mergePieces(byte[][] pieces) {
        int dataSize = 0;
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i] == null) {
                return null;
            }
            dataSize += pieces[i].length;
        }
        byte[] mergedData = new byte[dataSize];
        int destPosition = 0;
        for (int i = 0; i < pieces.length; i++) {
            System.arraycopy(pieces[i], 0, mergedData, destPosition, pieces[i].length);
            destPosition += pieces[i].length;
        }
        return mergedData;
    }

    public static byte[] getReplyPieceData(int timeOfNotReceivedPiece, ArrayList<Integer> notReceivedPieceIndexs) {
        byte[] replyData = null;
        // With no missing pieces, the reply is just the 12-byte header, and its count field is 0.
        if (notReceivedPieceIndexs == null || notReceivedPieceIndexs.size() == 0) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.write(Packet.intToByteArray_Little(REPLY_SEQ), 0, 4);
                dataOutputStream.write(Packet.intToByteArray_Little(timeOfNotReceivedPiece), 0, 4);
                dataOutputStream.write(Packet.intToByteArray_Little(0), 0, 4);
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes.
                byteArrayOutputStream.close();
                dataOutputStream.close();
                replyData = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
            }
        } else {
            ByteArrayOutputStream byteArrayOutputStream;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.write(Packet.intToByteArray_Little(REPLY_SEQ), 0, 4);
                dataOutputStream.write(Packet.intToByteArray_Little(timeOfNotReceivedPiece), 0, 4);
                dataOutputStream.write(Packet.intToByteArray_Little(notReceivedPieceIndexs.size()), 0, 4);
                for (int i = 0; i < notReceivedPieceIndexs.size(); i++) {
                    // DataOutputStream.write(int) keeps only the low 8 bits, so each index takes
                    // one byte, and index 300 is written as 44.
                    dataOutputStream.write(notReceivedPieceIndexs.get(i).intValue());
                }
                byteArrayOutputStream.close();
                dataOutputStream.close();
                replyData = byteArrayOutputStream.toByteArray();
            } catch (Exception e2) {
            }
            Log.d("piece", "notReceivedPieceIndexs_size=" + notReceivedPieceIndexs.size());
        }
        // The sequence advances even when an exception left replyData null.
        REPLY_SEQ++;
        return replyData;
    }
}
