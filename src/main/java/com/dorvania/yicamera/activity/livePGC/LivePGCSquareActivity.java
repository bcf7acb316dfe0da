/*
 * Hosts a LivePGCSquareFragment in llPGC, adding it only when there is no saved state, so
 * recreation reuses the restored fragment.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;

public class LivePGCSquareActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pgc_square);
    if (savedInstanceState == null) {
      LivePGCSquareFragment f = new LivePGCSquareFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.llPGC, f).commit();
    }
  }
}
