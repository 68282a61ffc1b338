/*
 * Shows the cached clients in a list, filters them by name through a search box, and stores the
 * tapped client's id in CacheApi before closing. onCreate wires the search listeners and calls
 * zeraBusca to load the full list. Each change to clientList is followed by atualizaLista, which
 * rebuilds the adapter: submitting a query shows only the matches, and closing the search restores
 * the full cache.
 */
package br.com.obvono.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.obvono.android.domain.Client;

import com.google.android.gms.common.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientsListActivity extends AppCompatActivity {
    private List<Client> clientList;
    private ListView listViewClients;
    private SearchView searchView;

    /**
     * Closing the search box restores the full cached list; returning false keeps the SearchView's
     * default close handling.
     */
    private SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            clientList = ArrayUtils.toArrayList(CacheApi.clients);
            atualizaLista();
            return false;
        }
    };

    /**
     * Filtering happens only on submit; typing alone returns false and leaves the list as it is.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            clientList = search(query);
            atualizaLista();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clients_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listViewClients = (ListView) findViewById(R.id.client_listview);
        searchView = (SearchView) findViewById(R.id.search_cliente_list);
        searchView.setOnQueryTextListener(onQueryTextListener);
        searchView.setOnCloseListener(onCloseListener);

        zeraBusca();
    }

    private void zeraBusca() {
        clientList = com.google.android.gms.common.util.ArrayUtils.toArrayList(CacheApi.clients);
        atualizaLista();
    }

    /**
     * A new adapter is built on every call instead of notifying the old one, so the list shows
     * whatever clientList now refers to; the click handler is set again on each call.
     */
    private void atualizaLista() {
        ClientAdapter adapter = new ClientAdapter(this, R.layout.item_client_list, clientList);
        listViewClients.setAdapter(adapter);
        listViewClients.setOnItemClickListener(mClientClickedHandler);
    }

    /**
     * Matches names case-insensitively by substring, so "ana" finds "Mariana", and an empty query
     * matches every client. As a side effect it resets clientList to the full cache, which the
     * caller then overwrites with the returned list.
     */
    private List<Client> search(String text) {
        List<Client> result = new ArrayList<>();

        clientList = com.google.android.gms.common.util.ArrayUtils.toArrayList(CacheApi.clients);

        if( clientList!=null ) {
            for (int i = 0; i < clientList.size() ; i++) {
                if( clientList.get(i).getName().toUpperCase().contains(text.toUpperCase()) ) {
                    result.add(clientList.get(i));
                }
            }
        }

        return result;
    }

    /**
     * The row's ClientHolder tag supplies the id. No result is set, so the calling screens detect
     * a choice by comparing CacheApi.client_id_selected with the previous id.
     */
    private AdapterView.OnItemClickListener mClientClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView parent, final View view, final int position, long id) {
            CacheApi.client_id_selected = ((ClientHolder) view.getTag()).client_id;
            finish();
        }
    };
}
