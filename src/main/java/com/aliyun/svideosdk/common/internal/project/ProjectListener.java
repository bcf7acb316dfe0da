/*
 * Single-method callback that is handed a ProjectStore through onResult.
 */
package com.aliyun.svideosdk.common.internal.project;

public interface ProjectListener {
    void onResult(ProjectStore store);
}
