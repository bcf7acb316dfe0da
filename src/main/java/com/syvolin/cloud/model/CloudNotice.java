package com.syvolin.cloud.model;

/**
 * 公告
 */

public class CloudNotice {
}
