package br.com.obvono.android;

/**
 * Answer of api/events/displayed, which no screen of this app calls.
 */
public class CodeRetApi {
}
