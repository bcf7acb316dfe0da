/*
 * Configures the given AdLoader with a new BaiduAdFactory.
 */
package com.ad.baidu;

import com.ad.nativead.AdLoader;
import com.ad.nativead.BaiduAdFactory;

public class FeedAdLoader {

    public static void load(AdLoader loader) {
        loader.configure(new BaiduAdFactory());
    }
}
