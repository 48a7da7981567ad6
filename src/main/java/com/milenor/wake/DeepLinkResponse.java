/*
 * Turns a wake-list JSON answer into WakeLink objects: the constructor walks data.list and copies
 * nine string fields from each element. Parsing stops at the first JSONException, which is
 * printed, not thrown.
 */
package com.milenor.wake;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唤醒列表接口的响应
 */
public class DeepLinkResponse {
    /**
     * Stays null if the constructor fails before creating the list.
     */
    private List<WakeLink> wakeLinks;

    /**
     * Links are read in order; the first missing key ends parsing and keeps the links read so
     * far. Without data.list the list is null.
     */
    public DeepLinkResponse(JSONObject jsonObject) {
        try {
            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
            // Created only after data.list is found, which is why a missing list leaves the field
            // null while a bad element leaves a shorter list.
            wakeLinks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                WakeLink link = new WakeLink();
                // getString throws for a missing key and turns other values into text, e.g. an id
                // of 7 gives "7".
                link.id = object.getString("id");
                link.type = object.getString("type");
                link.packageName = object.getString("package_name");
                link.appName = object.getString("app_name");
                link.title = object.getString("title");
                link.content = object.getString("content");
                link.iconUrl = object.getString("icon");
                link.uri = object.getString("uri");
                link.days = object.getString("days");
                // A link is added only after all nine fields are read: with three elements where
                // the second lacks title, the list holds just the first.
                wakeLinks.add(link);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public List<WakeLink> getWakeLinks() {
        return wakeLinks;
    }

    /**
     * The fields are private but are set by the outer constructor, which the nesting allows; other
     * code can only read them.
     */
    public static class WakeLink {
        private String id;
        private String type;
        private String packageName;
        private String appName;
        private String title;
        private String content;
        private String iconUrl;
        private String uri;
        private String days;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getUri() {
            return uri;
        }

        public String getDays() {
            return days;
        }

        @Override
        public String toString() {
            // The labels use the JSON key names, e.g. package_name and icon, rather than the field
            // names.
            return "WakeLink{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", package_name='" + packageName + '\'' +
                    ", app_name='" + appName + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", icon='" + iconUrl + '\'' +
                    ", uri='" + uri + '\'' +
                    ", days='" + days + '\'' +
                    '}';
        }
    }
}
