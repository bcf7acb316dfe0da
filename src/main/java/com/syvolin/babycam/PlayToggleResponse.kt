/*
 * Refreshes the fragment's play list when the play or pause command succeeds; errors are ignored.
 */
package com.syvolin.babycam

import com.syvolin.camera.sdk.CameraCommandHelper

class PlayToggleResponse(private val fragment: BabyVoicePlayListFragment) :
    CameraCommandHelper.OnCommandResponse<String> {
  override fun onResult(response: String?) {
    fragment.playListAdapter.notifyDataSetChanged()
  }

  override fun onError(error: Int) {

  }
}
