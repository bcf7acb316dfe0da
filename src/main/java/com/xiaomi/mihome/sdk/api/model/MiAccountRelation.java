package com.xiaomi.mihome.sdk.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友关系
 */
public class MiAccountRelation {
    /**
     * 好友列表
     */
    public List<String> mFriendsList = new ArrayList<String>();
}
