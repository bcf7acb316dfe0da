/*
 * Keeps a local, synchronized list of push tags and mirrors each change to the Baidu push service
 * through PushManager. getInstance lazily creates one shared instance. Every PushManager call
 * passes the Context stored by init, so init is expected to run before any tag method. Adds send
 * the whole local list with setTags, while removals send only the removed tags with delTags.
 */
package com.dorvania.manager;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationTagManager {

    private Context mContext;
    private static  NotificationTagManager mManager;
    private List<String> baiduPushTags;

    public static NotificationTagManager getInstance(){
        if (null==mManager){
            mManager = new NotificationTagManager();
        }

        return mManager;
    }

    public NotificationTagManager(){
        baiduPushTags = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * Only the first Context is kept; later calls are ignored.
     */
    public void init(Context context){
        if (null == mContext){
            mContext = context;
        }
    }


    /**
     * The contains check keeps duplicates out, and a tag that is already present sends nothing to
     * the service.
     */
    public void addTag(String tag){
        if (!baiduPushTags.contains(tag)){
            baiduPushTags.add(tag);
            PushManager.setTags(mContext, baiduPushTags);
        }
    }

    /**
     * Duplicates in the argument and tags already stored are skipped, but setTags still runs once
     * with the full list even if nothing new was added.
     */
    public void addTags(List<String> tags){
        for (String tag:tags){
            if (!baiduPushTags.contains(tag)){
                baiduPushTags.add(tag);
            }
        }
        PushManager.setTags(mContext, baiduPushTags);
    }

    public void removeTags(List<String> tags){
        // Removes the tags from the local list and unbinds them on the service.
        baiduPushTags.removeAll(tags);
        PushManager.delTags(mContext, tags);
    }

    /**
     * 从本地列表中移除tag，并在推送服务上解绑定该tag
     */
    public void removeTag(String tag){
        baiduPushTags.remove(tag);
        List<String> tags = new ArrayList<String>();
        tags.add(tag);
        PushManager.delTags(mContext, tags);
    }


    /**
     * Walks from the end so that get(i) stays valid while tags are removed. Each tag makes its own
     * delTags call; for [a, b, c] the order is c, b, a.
     */
    public void removeAllTags(){
        for (int i = baiduPushTags.size()-1;i>=0;i--){
            String tag = baiduPushTags.get(i);
            removeTag(tag);
        }
    }
}
