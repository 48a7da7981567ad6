/*
 * Holds the info block of a server reply: a result string and an error text, both filled by
 * setters during parsing and printed by toString; LoginFilterResponse fills it.
 */
package com.milenor.model;

public class InfoBean {
    private String result;
    private String errorinfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorinfo() {
        return errorinfo;
    }

    public void setErrorinfo(String errorinfo) {
        this.errorinfo = errorinfo;
    }

    @Override
    public String toString() {
        return "InfoBean{" +
                "result='" + result + '\'' +
                ", errorinfo='" + errorinfo + '\'' +
                '}';
    }
}
