package com.ad.cache;

/**
 * Marks a listener that stands in for an ad position's own one (see NoOpAdListener).
 */
public interface AdxAd {
}
