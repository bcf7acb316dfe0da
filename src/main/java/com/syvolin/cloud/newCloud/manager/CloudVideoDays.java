package com.syvolin.cloud.newCloud.manager;

import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.cloud.newCloud.bean.QuickViewDay;
import com.syvolin.cloud.newCloud.http.CloudService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The last DAY_COUNT days (oldest first, each its midnight in seconds) and whether one of the
 * given cameras has cloud video on it, from the cloud's quick view of each camera. Days are
 * counted in China's time zone on the China server, else in the phone's. A day has video when the
 * day holds the start or the end of a record (on the China server: when the record's day is it).
 */
public final class CloudVideoDays {
    public static final int DAY_COUNT = 31;
    private static final long DAY_SECONDS = 24 * 60 * 60L;

    private CloudVideoDays() {
    }

    public static void query(CloudService service, final boolean china, String[] uids,
                             final CloudVideoLoader.LoadCallback<List<CloudVideoDay>> callback) {
        Calendar calendar = Calendar.getInstance(china ? TimeZone.getTimeZone("GMT+8") : TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis() / 1000;
        final List<CloudVideoDay> days = new ArrayList<>();
        for (int i = 0; i < DAY_COUNT; i++) {
            CloudVideoDay day = new CloudVideoDay();
            Calendar dayCalendar = (Calendar) calendar.clone();
            dayCalendar.add(Calendar.DAY_OF_MONTH, -(DAY_COUNT - 1 - i));
            day.timeStamp = dayCalendar.getTimeInMillis() / 1000;
            day.isHasVideo = false;
            days.add(day);
        }
        final long start = days.get(0).timeStamp;
        final long end = today + DAY_SECONDS;
        Observable.fromArray(uids)
                .concatMap(uid -> service.getCloudVideoDates(uid, start, end)
                        .onErrorReturnItem(Collections.<QuickViewDay>emptyList()))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lists -> {
                    for (List<QuickViewDay> list : lists) {
                        for (QuickViewDay record : list) {
                            mark(days, record, china);
                        }
                    }
                    callback.onSuccess(days);
                }, error -> callback.onFailure(-1));
    }

    private static void mark(List<CloudVideoDay> days, QuickViewDay record, boolean china) {
        for (CloudVideoDay day : days) {
            if (china) {
                if (record.getTs() == day.timeStamp) {
                    day.isHasVideo = true;
                }
            } else if (holds(day.timeStamp, record.getStart()) || holds(day.timeStamp, record.getEnd())) {
                day.isHasVideo = true;
            }
        }
    }

    private static boolean holds(long dayStart, long time) {
        return dayStart <= time && time < dayStart + DAY_SECONDS;
    }
}
