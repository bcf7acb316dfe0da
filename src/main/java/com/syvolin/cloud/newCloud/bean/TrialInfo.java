package com.syvolin.cloud.newCloud.bean;

/**
 * The server's answer about a cloud trial for the user's platform; nothing reads its fields.
 */
public class TrialInfo {
}
