package br.com.obvono.android.domain;

/**
 * One recorded segment: its HLS playlist and its start, in epoch milliseconds.
 */
public class Recording {
    private String url;
    private long ini;

    public String getUrl() {
        return url;
    }

    public long getIni() {
        return ini;
    }
}
