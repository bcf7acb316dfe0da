package com.syvolin.cloud.newCloud.bean;

/**
 * The server's answer about the user's cloud trial; nothing reads its fields.
 */
public class TrialStatus {
}
