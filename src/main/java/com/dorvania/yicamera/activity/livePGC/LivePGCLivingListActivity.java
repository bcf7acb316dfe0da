/*
 * Hosts a LivePGCLivingListFragment in llLivingList.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;

public class LivePGCLivingListActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pgc_living_list);
    // The fragment is added only on first creation, so a recreated activity does not stack a
    // second copy over the one the manager restores.
    if (savedInstanceState == null) {
      LivePGCLivingListFragment f = new LivePGCLivingListFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.llLivingList, f).commit();
    }
  }
}
