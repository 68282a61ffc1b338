/*
 * Callback contract letting location code show a text message on its screen.
 */
package br.com.obvono.android.view;

public interface locationViewImpl {
    void showToast(String mensagem);
}
