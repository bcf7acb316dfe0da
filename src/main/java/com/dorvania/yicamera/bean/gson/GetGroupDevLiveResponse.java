package com.dorvania.yicamera.bean.gson;

import java.io.Serializable;

/**
 * The server's reply to a group camera's live query, as Gson reads the whole reply.
 */
public class GetGroupDevLiveResponse implements Serializable {
    private int code;
}
