/*
 * Declares an empty model type with no fields or methods of its own.
 */
package com.syvolin.cloud.newCloud.model;

public class CloudRecord {
}
