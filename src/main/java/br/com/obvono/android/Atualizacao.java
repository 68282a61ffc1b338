package br.com.obvono.android;

/**
 * A new-version notice, read by Gson from the "novaversao" JSON of a push.
 */
public class Atualizacao {
    public int version;
    public String title;
    public String body;
    public String[] news;
}
