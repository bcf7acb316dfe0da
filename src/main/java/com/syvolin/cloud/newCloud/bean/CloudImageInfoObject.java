/*
 * Groups a list of CloudImageInfos, starting empty, with method and iv strings.
 */
package com.syvolin.cloud.newCloud.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudImageInfoObject {
    public List<CloudImageInfos> images=new ArrayList<>();
    public String method;
    public String iv;

}
