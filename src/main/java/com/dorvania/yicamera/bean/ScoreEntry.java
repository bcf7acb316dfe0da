/*
 * Plain holder for a scored item with URL, titles, score, timestamp and count.
 */
package com.dorvania.yicamera.bean;

public class ScoreEntry {
    public String url;
    public String title;
    public String subtitle;
    public double score;
    public long timestamp;
    public int count;
}
