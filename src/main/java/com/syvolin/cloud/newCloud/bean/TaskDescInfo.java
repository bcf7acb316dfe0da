package com.syvolin.cloud.newCloud.bean;

/**
 * The task description panel's data (task list state 3); the panel shows no field of it.
 */
public class TaskDescInfo {
}
