/*
 * Pairs an in-app message with the triggered action that fired it and the user's id, treats two
 * instances as equal only when all three fields match, and prints the message as pretty JSON with
 * the action and user ids.
 */
package app.core

import com.braze.models.inappmessage.IInAppMessage
import com.braze.support.JsonUtils

/**
 * An in-app message together with the triggered action that fired it and the id of its user.
 */
class TriggeredInAppMessage(
    @JvmField val triggeredAction: TriggeredAction,
    @JvmField val inAppMessage: IInAppMessage,
    @JvmField val userId: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TriggeredInAppMessage) return false
        if (triggeredAction != other.triggeredAction) return false
        if (inAppMessage != other.inAppMessage) return false
        if (userId != other.userId) return false
        return true
    }

    /**
     * Mixes all three field hashes with the multiplier 31, the same fields equals compares, so
     * equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = triggeredAction.hashCode()
        result = 31 * result + inAppMessage.hashCode()
        result = 31 * result + userId.hashCode()
        return result
    }

    override fun toString(): String {
        return """
             ${JsonUtils.getPrettyPrintedString(inAppMessage.forJsonPut())}
             Triggered Action Id: ${triggeredAction.id}
             User Id: $userId
        """.trimIndent()
    }
}
