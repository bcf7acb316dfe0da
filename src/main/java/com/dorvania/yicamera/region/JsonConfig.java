/*
 * Base class for JSON-backed configs. It parses the given text or object, hands it to a subclass's
 * parseJson and sets valid to true only when no exception is thrown. On any failure it calls reset
 * so the subclass can clear partial state. It also parses date strings in two fixed layouts for
 * the subclasses' expiry checks.
 */
package com.dorvania.yicamera.region;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConfig {
    public JSONObject json;
    public boolean valid;

    public JsonConfig(String jsonString) {
        try {
            // json is assigned only after the text parses, so text that cannot be parsed leaves
            // json null.
            json = new JSONObject(jsonString);
            // parseJson runs inside this constructor, before the subclass's own field
            // initializers, so subclass fields filled there must not have initializers.
            parseJson();
            valid = true;
        } catch (Exception e) {
            valid = false;
            reset();
        }
    }

    public JsonConfig(JSONObject json) {
        try {
            this.json = json;
            // A null object is stored as is; parseJson then throws on it, so the config ends up
            // invalid with json null.
            parseJson();
            valid = true;
        } catch (Exception e) {
            valid = false;
            reset();
        }
    }

    protected abstract void parseJson() throws JSONException;

    /**
     * Hook for subclasses to clear fields after a failed parse; it runs before valid is read by
     * anyone.
     */
    protected void reset() {
        // do nothing
    }

    @Override
    public String toString() {
        // Gives the raw JSON text, or the empty string when nothing parsed.
        return json == null ? "" : json.toString();
    }

    /**
     * Tries "yyyy/MM/dd HH:mm:ss" first and then "yyyy-MM-dd HH:mm:ss", both read in the given
     * time zone. Text matching neither, the empty string or null returns null. New formatters are
     * built on each call, so no formatter instance is shared between calls.
     */
    public Date parseDate(String dateString, TimeZone timezone) {
        SimpleDateFormat formatSlash = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        formatSlash.setTimeZone(timezone);
        SimpleDateFormat formatDash = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatDash.setTimeZone(timezone);

        try {
            return formatSlash.parse(dateString);
        } catch (Exception e) {
            // do nothing
        }

        try {
            return formatDash.parse(dateString);
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }
}
