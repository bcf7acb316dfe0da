/*
 * When a play command succeeds, refreshes the fragment's list and posts an immediate music-status
 * poll to its handler; errors are ignored.
 */
package com.syvolin.babycam

import com.syvolin.camera.sdk.CameraCommandHelper

class PlayStartResponse(private val fragment: BabyVoicePlayListFragment) :
    CameraCommandHelper.OnCommandResponse<String> {

      override fun onResult(response: String?) {
    fragment.playListAdapter.notifyDataSetChanged()
    fragment.handler.sendEmptyMessage(fragment.MSG_GETMUSICSTATUS)
  }


  override fun onError(error: Int) {

  }
}
