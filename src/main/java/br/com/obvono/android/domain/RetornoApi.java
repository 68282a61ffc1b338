package br.com.obvono.android.domain;

/**
 * Envelope of the newer endpoints: a code (0 is success), the server's message and the data.
 */
public class RetornoApi<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
