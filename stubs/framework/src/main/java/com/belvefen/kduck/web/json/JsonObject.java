// Stand-in for the framework: the answer of an endpoint, written by Jackson as {code, message, data};
// code 0 is success, -1 failure. SUCCESS and FAIL are shared answers.
package com.belvefen.kduck.web.json;

public class JsonObject {

    public static final JsonObject SUCCESS = new JsonObject();
    public static final JsonObject FAIL = new JsonObject();

    static {
        FAIL.code = -1;
    }

    private int code;
    private String message;
    private Object data;

    public JsonObject() {
    }

    public JsonObject(Object data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
