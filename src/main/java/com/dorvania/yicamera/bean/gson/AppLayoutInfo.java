/*
 * Groups the service tab list and the AI tab list into one object.
 */
package com.dorvania.yicamera.bean.gson;

import java.util.List;

public class AppLayoutInfo {
    public List<ServiceTabInfo> serviceTabInfos;

    public List<AiTabInfo> aiTabInfos;
}
