package com.dorvania.yicamera.bean;

/**
 * The server's answer to a bind key check: the camera bound with the key, the bind state (1 bound,
 * 0 still pending, negative a failure) and the seconds to wait before asking again.
 */
public class CheckBindKeyResult {
    public String uid;
    public int state;
    public int interval;

    @Override
    public String toString() {
        return "CheckBindKeyResult{uid=" + uid + ", state=" + state + ", interval=" + interval + "}";
    }
}
