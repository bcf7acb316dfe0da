package com.syvolin.cloud.model;

/**
 * 套餐状态
 */

public class PlanStatus {
}
