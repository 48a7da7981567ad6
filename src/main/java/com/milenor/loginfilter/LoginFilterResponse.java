/*
 * Parses the login-filter rules reply into an info part, holding a result and error text, and a
 * data part, holding a notice message and a list of package rules. The constructor reads
 * everything in one pass. A missing key or null input is caught and printed, and any fields built
 * before that point are kept. LoginFilter reads only getData, its message, and each rule's package
 * name and sign.
 */
package com.milenor.loginfilter;

import java.util.ArrayList;
import java.util.List;

import com.milenor.model.InfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录过滤规则接口的响应
 */

public class LoginFilterResponse {
    private InfoBean info;
    private RuleData data;

    /**
     * Parsing order shapes partial results: a missing "info" leaves both info and data null, a
     * missing "list" leaves data with its msg and an empty items list, and a malformed element
     * keeps the rules parsed before it.
     */
    public LoginFilterResponse(JSONObject jsonObject) {
        try {

            JSONObject jo = jsonObject.getJSONObject("info");
            info = new InfoBean();
            // getString throws if the key is absent and turns non-string values such as numbers
            // into text.
            info.setResult(jo.getString("result"));
            info.setErrorinfo(jo.getString("errorinfo"));

            JSONObject dataObject = jsonObject.getJSONObject("data");
            data = new RuleData();

            data.msg = dataObject.getString("msg");

            ArrayList<RuleData.PackageRule> items = new ArrayList<>();
            // Attached before the list is read, so once msg has parsed, data never exposes a null
            // item list.
            data.items = items;
            JSONArray array = dataObject.getJSONArray("list");

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element maps its snake_case keys onto one PackageRule.
                    JSONObject object = array.getJSONObject(i);
                    RuleData.PackageRule pkgInfo = new RuleData.PackageRule();
                    pkgInfo.id = object.getString("id");
                    pkgInfo.gameId = object.getString("game_id");
                    pkgInfo.packageName = object.getString("package_name");
                    pkgInfo.sign = object.getString("sign");
                    pkgInfo.createTime = object.getString("create_time");
                    pkgInfo.updateTime = object.getString("update_time");
                    items.add(pkgInfo);
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }catch (NullPointerException ex){
            // Catches a null jsonObject, which leaves info and data null.
            ex.printStackTrace();
        }
    }

    public RuleData getData() {
        return data;
    }

    public static class RuleData {
        private String msg;
        private List<PackageRule> items;

        @Override
        public String toString() {
            return "DataBean{" +
                    "msg='" + msg + '\'' +
                    ", list=" + items +
                    '}';
        }

        public String getMsg() {
            return msg;
        }

        public List<PackageRule> getItems() {
            return items;
        }

        public static class PackageRule {
            /**
             * id, gameId and the two times are read only by toString.
             */
            private String id;
            private String gameId;
            private String packageName;
            private String sign;
            private String createTime;
            private String updateTime;

            public PackageRule() {

            }

            public String getPackageName() {
                return packageName;
            }

            public String getSign() {
                return sign;
            }

            @Override
            public String toString() {
                return "GameInfo{" +
                        "id='" + id + '\'' +
                        ", game_id='" + gameId + '\'' +
                        ", package_name='" + packageName + '\'' +
                        ", sign='" + sign + '\'' +
                        ", create_time='" + createTime + '\'' +
                        ", update_time='" + updateTime + '\'' +
                        '}';
            }
        }

    }

    @Override
    public String toString() {
        return "LoginFilterRes{" +
                "info=" + info +
                ", data=" + data +
                '}';
    }
}
