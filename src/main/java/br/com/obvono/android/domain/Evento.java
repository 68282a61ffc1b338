package br.com.obvono.android.domain;

/**
 * An item of api/events, which no screen of this app calls.
 */
public class Evento {
}
