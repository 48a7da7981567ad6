/*
 * Parses the bind response's info object into an InfoBean holding result and errorinfo strings. A
 * missing key ends parsing with only a printed trace, leaving getInfo() null when info is absent,
 * or partly filled when a field is absent.
 */
package com.milenor.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.milenor.model.InfoBean;

/**
 * <p/>
 * 描述:绑定转移码接口响应对象
 * <p/>
 */
public class TransferBindRes {

    private InfoBean info;

    TransferBindRes(JSONObject response) {
        if (response != null) {
            try {
                // 解析info，有假如没有则不去解析了
                JSONObject infoJson = response.getJSONObject("info");
                info = new InfoBean();
                info.setResult(infoJson.getString("result"));
                info.setErrorinfo(infoJson.getString("errorinfo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public InfoBean getInfo() {
        return info;
    }

}
