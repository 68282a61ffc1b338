package br.com.obvono.android;

/**
 * Answer of the calls that report a code (0 is success) and a message key.
 */
public class CodeMsg {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
