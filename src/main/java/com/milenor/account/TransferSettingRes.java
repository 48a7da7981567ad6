/*
 * Parses the transfer-setting response into an InfoBean and a TransferSetting holding the display
 * mode and notification text. As in the other response parsers, the first missing key ends parsing
 * with only a printed trace. setting may therefore be null, or it may exist with display filled
 * and the notify fields still null.
 */
package com.milenor.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.milenor.model.InfoBean;

/**
 * <p/>
 * 描述:账号迁移配置接口响应对象
 * <p/>
 */
public class TransferSettingRes {

    private InfoBean info;
    private TransferSetting setting;

    TransferSettingRes(JSONObject response){
        if (response != null) {
            try {
                // 解析info，有假如没有则不去解析了
                JSONObject infoJson = response.getJSONObject("info");
                info = new InfoBean();
                info.setResult(infoJson.getString("result"));
                info.setErrorinfo(infoJson.getString("errorinfo"));
                // 解析设置信息
                JSONObject data = response.getJSONObject("data");
                setting = new TransferSetting();
                // If display is missing, setting already exists but display stays null, and
                // AccountTransferManager then stores null as its display mode.
                setting.display = data.getString("display");
                setting.notify = new TransferSetting.NotifyBean();
                // Mode "2" reads no notify object, so its notify fields stay null; any other mode
                // requires notify, and if notify is absent the setting still keeps its display.
                if (!"2".equals(setting.display)) {
                    // 转移功能开通才解析推送数据
                    JSONObject notifyData = data.getJSONObject("notify");
                    setting.notify.icon = notifyData.getString("icon");
                    setting.notify.title = notifyData.getString("title");
                    setting.notify.content = notifyData.getString("content");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public TransferSetting getSetting() {
        return setting;
    }

    /**
     * 账号迁移设置信息
     */
    public static class TransferSetting {
        private String display;
        private NotifyBean notify;

        public String getDisplay() {
            return display;
        }

        @Override
        public String toString() {
            return "TransferSetting{" +
                    "display='" + display + '\'' +
                    ", notify=" + notify +
                    '}';
        }

        public static class NotifyBean {
            private String icon;
            private String title;
            private String content;

            @Override
            public String toString() {
                return "NotifyBean{" +
                        "icon='" + icon + '\'' +
                        ", title='" + title + '\'' +
                        ", content='" + content + '\'' +
                        '}';
            }
        }
    }

}
