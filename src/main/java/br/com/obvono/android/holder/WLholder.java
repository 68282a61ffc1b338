/*
 * Mutable per-row cache that WLadapter.getView fills and stores as the row view's tag.
 */
package br.com.obvono.android.holder;

import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

public class WLholder {
    public TextView nomeWL;
    public ImageView logo;
    public String id;
    public String token;
    public AlertDialog alertDialog;
}
