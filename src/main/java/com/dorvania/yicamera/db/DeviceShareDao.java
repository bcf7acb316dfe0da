/*
 * Declares storage operations for AccountRecord lists: saving them, reading or deleting them by
 * base URL, and counting, ranging or finding the latest time for a uid.
 */
package com.dorvania.yicamera.db;

import com.dorvania.yicamera.bean.AccountRecord;

import java.util.List;

public interface DeviceShareDao {


    void saveMessages(List<AccountRecord> messages);

    List<AccountRecord> getMessages(String baseURL);

    long getLatestTime(String uid);

    int countMessages(String uid, int type, int unread);

    List<AccountRecord> queryMessages(String uid, long startMinute, long endMinute, int messageCount, int type);

    void deleteMessages(String baseURL);

}
