/*
 * Defines reading, saving and marking read of lists of ResultInfo messages.
 */
package com.dorvania.yicamera.db;

import com.dorvania.yicamera.bean.ResultInfo;

import java.util.List;

public interface MessageStore {

    List<ResultInfo> getMessages();

    void saveMessages(List<ResultInfo> messages);

    void markRead(List<ResultInfo> messages);
}
