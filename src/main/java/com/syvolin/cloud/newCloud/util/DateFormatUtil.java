/*
 * Formats epoch milliseconds as yyyy/MM/dd in the default time zone.
 */
package com.syvolin.cloud.newCloud.util;

import java.text.SimpleDateFormat;

public class DateFormatUtil {

    public static String formatDate(long time){
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(time);
    }

}
