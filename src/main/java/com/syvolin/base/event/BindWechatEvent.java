package com.syvolin.base.event;

/**
 * Posted on the RxBus when a web page asks to bind the account to WeChat.
 */
public class BindWechatEvent {
}
