package com.syvolin.cloud.newCloud.bean;

/**
 * The task panel's data (task list state 2); the panel shows no field of it.
 */
public class TaskInfo {
}
