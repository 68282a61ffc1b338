/*
 * Binds a list of Client objects to rows inflated from the layout id given to the constructor and
 * sets each row's name text. A recycled row reuses the ClientHolder stored in its tag, so
 * findViewById runs only when a row is first inflated.
 */
package br.com.obvono.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.obvono.android.domain.Client;

import java.util.List;

/**
 * Shows each Client as a row with its name. Rows are reused through a ClientHolder kept in the
 * view's tag.
 */
public class ClientAdapter extends ArrayAdapter<Client> {
    private Context context;
    private  int layoutResourceId;

    public ClientAdapter(Context context, int layoutResourceId, List<Client> clients) {
        super(context, layoutResourceId, clients);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ClientHolder holder;
        Client client = getItem(position);
        // Only a freshly inflated row gets a new holder; a recycled convertView brings its own in
        // the tag.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            holder = new ClientHolder();
            holder.nomeCliente = (TextView) row.findViewById(R.id.txt_client_nome);
            row.setTag(holder);
        } else {
            holder = (ClientHolder) row.getTag();
        }
        // Both fields are rebound on every call, reused row or not, because a recycled row may
        // have shown another client.
        holder.client_id = client.getId();
        holder.nomeCliente.setText(client.getName());
        return row;
    }
}
