/*
 * Plain holder for an array of Recording items plus an integer code and a text message. It has
 * only getters, setters and a no-argument constructor.
 */
package br.com.obvono.android.domain;

public class Recordings  {
    private Recording[] DATA;
    private int CODE;
    private String MSG;

    public Recordings() {
    }

    public Recording[] getDATA() {
        return DATA;
    }

    public void setDATA(Recording[] DATA) {
        this.DATA = DATA;
    }

    public int getCODE() {
        return CODE;
    }

    public void setCODE(int CODE) {
        this.CODE = CODE;
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }
}
