/* Stand-in for the Hikvision P2P device SDK (live view of a device reached by its serial number, its
 * verify code and the account's P2P token): a native device library that can't be had here. Written from
 * the app's callers: it checks what a P2P live view needs and keeps the playing state; it decodes no video. */
package com.hikvision.p2p;

/** One live view: started with the token, serial number and verify code, stopped when it goes away. */
public class P2PPlayer {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_TOKEN = 1;
    public static final int ERROR_NO_SERIAL = 2;
    public static final int ERROR_NO_VERIFY_CODE = 3;

    private String playingSerial;

    /** ERROR_NONE when the device plays, otherwise the code of the first thing missing. */
    public int startRealPlay(String p2pToken, String serialNumber, String verifyCode) {
        stopRealPlay();
        if (p2pToken == null || p2pToken.isEmpty()) return ERROR_NO_TOKEN;
        if (serialNumber == null || serialNumber.isEmpty()) return ERROR_NO_SERIAL;
        if (verifyCode == null || verifyCode.isEmpty()) return ERROR_NO_VERIFY_CODE;
        playingSerial = serialNumber;
        return ERROR_NONE;
    }

    public boolean isPlaying() {
        return playingSerial != null;
    }

    public void stopRealPlay() {
        playingSerial = null;
    }
}
