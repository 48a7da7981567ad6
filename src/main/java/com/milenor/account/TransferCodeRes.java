/*
 * Parses the transfer-code response into an InfoBean and a TransferCode holding the code, its
 * lifetime in seconds and a download URL. Parsing runs top to bottom and stops at the first
 * missing key or non-numeric time, with the exception only printed. Whatever was set before that
 * point stays.
 */
package com.milenor.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.milenor.model.InfoBean;

/**
 * <p/>
 * 描述:账号迁移码接口响应对象
 * <p/>
 */
public class TransferCodeRes {

    private InfoBean info;
    private TransferCode transferCode;

    TransferCodeRes(JSONObject response) {
        if (response != null) {
            try {
                // 解析info，有假如没有则不去解析了
                JSONObject infoJson = response.getJSONObject("info");
                info = new InfoBean();
                info.setResult(infoJson.getString("result"));
                info.setErrorinfo(infoJson.getString("errorinfo"));
                // 解析转移码信息
                JSONObject data = response.getJSONObject("data");
                transferCode = new TransferCode();
                transferCode.code = data.getString("code");
                transferCode.url = data.getString("url");
                String timeStr = data.getString("time");
                // time arrives as a string; for example, "600" parses to 600. A value such as
                // "10m" leaves time at 0 while code and url are already set.
                transferCode.time = Integer.parseInt(timeStr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public InfoBean getInfo() {
        return info;
    }

    public TransferCode getTransferCode() {
        return transferCode;
    }

    @Override
    public String toString() {
        return "TransferCodeRes{" +
                "info=" + info +
                ", data=" + transferCode +
                '}';
    }

    /**
     * 申请转移码后的响应信息
     */
    public static class TransferCode {
        private String code;
        private int time;
        private String url;

        public String getUrl() {
            return url;
        }

        public int getTime() {
            return time;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "TransferCode{" +
                    "code='" + code + '\'' +
                    ", time=" + time +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
