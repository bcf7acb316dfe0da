package com.dorvania.yicamera.bean.gson;

import java.io.Serializable;

/**
 * The server's reply with a group camera's cloud state, as Gson reads the whole reply: the address
 * of the camera's cloud view.
 */
public class GetGroupCloudStateResponse implements Serializable {
    private int code;
    private String view_url;

    public String getView_url() {
        return view_url;
    }
}
