/*
 * Lets PlayerMain report play state, status text with its color and live flag, and the end of
 * recordings.
 */
package br.com.obvono.android.PlayerExo;

public interface PlayerMainCallback {
    public  void needConfigureInterface();
    public  void changeIsPlaying(boolean isPlayer);
    public  void statusVideoPlayer(String strDate, String color, boolean camera);
    public  void endOfRecordings();
}
