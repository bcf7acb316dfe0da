package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.ui.BaseActivity;

/** The screen of the /cloud/not_ready route; nothing opens it and it shows nothing of its own. */
public class NotReadyActivity extends BaseActivity {
}
