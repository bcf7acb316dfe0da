/*
 * A type with no fields or methods, so its instances carry no data.
 */
package com.syvolin.cloud.model;

public class CloudTip {
}
