package com.syvolin.yiplayer.ui;

import com.syvolin.base.ui.BaseActivity;

/**
 * The multi-camera player screen's base type: the player component injects nothing at this level
 * (YiPlayerInjector.injectMutiPlayerActivity); MutiPlayerActivity2 is the screen itself.
 */
public abstract class MutiPlayerActivity extends BaseActivity {
}
