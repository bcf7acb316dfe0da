/*
 * Holds an int count that is set at construction and can only be read.
 */
package com.syvolin.cloud.newCloud.model;

public class CloudCounter {
  private int count;

  public CloudCounter(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }
}
