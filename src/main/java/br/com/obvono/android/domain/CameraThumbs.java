package br.com.obvono.android.domain;

/**
 * One thumbnail of a camera: ts in epoch seconds and its image url.
 */
public class CameraThumbs {
    private long ts;
    private String url;

    public long getTs() {
        return ts;
    }

    public String getUrl() {
        return url;
    }
}
