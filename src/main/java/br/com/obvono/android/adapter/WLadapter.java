/*
 * Binds an array of LoginGeneric items to list rows, each showing getWlName() as text and a logo
 * that Glide loads from getLogo(). A row is inflated once and cached with a WLholder in its view
 * tag. Recycled rows reuse that holder and only have their id, text and image rebound.
 * getItemIndexById maps a getW() value back to a list position.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obvono.android.R;
import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.holder.WLholder;

import com.bumptech.glide.Glide;

public class WLadapter extends ArrayAdapter<LoginGeneric> {
    private Context context;
    private  int layoutResourceId;
    private  LoginGeneric[] loginGenerics = null;
    private AlertDialog alertDialog;

    public WLadapter(Context context, int layoutResourceId, LoginGeneric[] loginGenerics, AlertDialog alertDialog ) {
        super(context, layoutResourceId, loginGenerics);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.loginGenerics = loginGenerics;
        this.alertDialog = alertDialog;
    }

    /**
     * Scans in array order and returns the position of the first match. An id that matches nothing
     * yields 0, the first row.
     */
    public int getItemIndexById(String id) {
        for (LoginGeneric loginGeneric : loginGenerics) {
            if(loginGeneric.getW().equals(id))
                return getPosition(loginGeneric);
        }
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WLholder holder;
        LoginGeneric loginGeneric = loginGenerics[position];
        // Inflation and the findViewById lookups run only for fresh rows, because a recycled row's
        // tag already carries its holder.
        if (row == null) {
            LayoutInflater inflater = null;
            try {
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {

            }
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new WLholder();
            holder.alertDialog = alertDialog;
            holder.nomeWL = (TextView) row.findViewById(R.id.txt_wl_item);
            holder.logo = (ImageView) row.findViewById(R.id.img_wl_item);
            row.setTag(holder);
        } else {
            holder = (WLholder) row.getTag();
        }
        // These fields are rebound on every call because a recycled row still shows the item it
        // held before.
        holder.id = loginGeneric.getW();
        holder.nomeWL.setText(loginGeneric.getWlName());
        Glide.with(row)
                .load(loginGeneric.getLogo())
                .into(holder.logo);
        return row;
    }
}
