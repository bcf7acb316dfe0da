/*
 * Builds the tracking event for a push action button click: the factory packs the campaign and
 * action ids into JSON under short keys, and the event records whether the action type was the
 * none action.
 */
package app.core

import kotlin.jvm.JvmStatic
import com.braze.enums.a_2
import org.json.JSONException
import org.json.JSONObject

class PushClickEvent2 private constructor(
    type: a_2?,
    jsonObject: JSONObject?,
    actionType: String
) : BaseTrackingEvent(type, jsonObject) {
    // True when the action type is the "none" action
    val noneAction = "ab_none" == actionType

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun create(campaignId: String, actionId: String, actionType: String): TrackingEvent {
            val jsonObject = JSONObject()
            jsonObject.put("cid", campaignId)
            jsonObject.put("a", actionId)
            return PushClickEvent2(a_2.PUSH_ACTION_BUTTON_CLICKED, jsonObject, actionType)
        }
    }
}
