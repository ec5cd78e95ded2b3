/*
 * Holds one push log event, a type from the TYPE_ constants plus a message id. It is built through
 * the nested Builder and serialized by toJson for Stats.uploadPushLog.
 */
package com.ralsadex.mibc.library.stat;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLogEntity {

    public static final String TYPE_SEND = "send";
    public static final String TYPE_RECEIVE = "receive";
    public static final String TYPE_SHOW = "show";
    public static final String TYPE_CLICK = "click";

    private String type;
    private String messageId;

    @Override
    public String toString() {
        return "PushLogEntity{" +
                "type='" + type + '\'' +
                ", messageId=" + messageId +
                '}';
    }

    public String getType() {
        return type;
    }

    /**
     * Fields that are null, empty or "null" are left out, so a record with neither field set
     * serializes as "{}".
     */
    public String toJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        InfoUtil.putStringIfValid(jobj, "type", type);
        InfoUtil.putStringIfValid(jobj, "messageId", messageId);
        return jobj.toString();
    }

    /**
     * build returns the same instance the setters write to, not a copy.
     */
    public static class Builder {
        private PushLogEntity entity = new PushLogEntity();

        public Builder setType(String type) {
            entity.type = type;
            return this;
        }

        public Builder setMessageId(String messageId) {
            entity.messageId = messageId;
            return this;
        }

        public PushLogEntity build() {
            return entity;
        }
    }
}
