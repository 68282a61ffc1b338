package br.com.obvono.android;

import android.widget.TextView;

/**
 * Per-row view cache stored in the row tag by ClientAdapter. client_id is rebound on every getView.
 */
public class ClientHolder {
    public TextView nomeCliente;
    public Long client_id;
}
