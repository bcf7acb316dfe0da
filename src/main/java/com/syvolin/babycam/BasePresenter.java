/*
 * Two-method contract, start and pause, that presenter implementations expose for callers to
 * drive.
 */
package com.syvolin.babycam;

import kotlin.Metadata;

@Metadata
public interface BasePresenter {
    void pause();

    void start();
}
