/*
 * Stand-in for the Aliyun SDK's HTTP client wrapper (not served): a cookie the client sends.
 */
package com.aliyun.qupaiokhttp;

public class CookieEntry {
}
