package com.syvolin.devicefunction.directionctrl

/**
 * The pan-tilt control of a camera. The settings screen keeps, per camera (key + uid), whether
 * the pan and the tilt directions are reversed; these are the preference keys of the two flags.
 */
class PTZControlFragment {
    companion object {
        val leftAndRightKey = "PTZ_REVERSE_LEFT_AND_RIGHT_"
        val topAndBottomKey = "PTZ_REVERSE_TOP_AND_BOTTOM_"
    }
}
