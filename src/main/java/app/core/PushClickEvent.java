/*
 * Matches trigger events against an optional campaign id read from the "data" block of a JSON
 * object, and writes the same shape back out as JSON.
 */
package app.core;

import com.braze.support.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushClickEvent implements TriggerCondition {
    public String campaignId;
    /**
     * Leaves campaignId null when "data" is absent, or when its "campaign_id" is missing or JSON
     * null; otherwise stores the string form of that value.
     */
    public PushClickEvent(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null && !data.isNull("campaign_id")) {
            this.campaignId = data.optString("campaign_id", null);
        }
    }

    @Override
    public boolean accepts(TriggerEvent message) {
        // Only CampaignTriggerEvent messages can match. A blank id on the message never matches a
        // set campaignId; otherwise the two ids must be exactly equal.
        if (message instanceof CampaignTriggerEvent) {
            if (StringUtils.isNullOrBlank(campaignId)) {
                // Accepts all messages if campaignId is not specified
                return true;
            }
            if (StringUtils.isNullOrBlank(((CampaignTriggerEvent) message).getCampaignId())) {
                return false;
            }
            return ((CampaignTriggerEvent) message).getCampaignId().equals(campaignId);
        }
        return false;
    }

    public final JSONObject toJson() {
        try {
            JSONObject root = new JSONObject();
            root.put("type", "push_click");
            // A null campaignId leaves out "data" and gives {"type":"push_click"}. An empty
            // campaignId is still written.
            if (campaignId != null) {
                JSONObject data = new JSONObject();
                data.putOpt("campaign_id", campaignId);
                root.putOpt("data", data);
            }
            return root;
        } catch (JSONException ignored) {
        }
        // Reached only when a put throws JSONException, which the catch block swallows.
        return null;
    }

    @Override
    public Object forJsonPut() {
        return toJson();
    }
}
