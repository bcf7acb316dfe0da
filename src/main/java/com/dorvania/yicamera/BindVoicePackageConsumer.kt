/*
 * Receives a JSON response from an Rx stream and discards it.
 */
package com.dorvania.yicamera

import io.reactivex.functions.Consumer
import org.json.JSONObject

class BindVoicePackageConsumer : Consumer<JSONObject> {

    override fun accept(t: JSONObject?) {

    }
}
