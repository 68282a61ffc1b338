package br.com.obvono.android;

import android.content.Context;

import br.com.obvono.android.domain.Client;

/**
 * What the API answered for this session: the clients and the client picked, and where the grid
 * was.
 */
public class CacheApi {
    public static Client[] clients;
    public static boolean tem_clients = false;
    public static Long client_id_selected = 0L;
    public static Long client_id_selected_old = 0L;
    public static int gridIndex = 0;
    public static int pageAtual = 0;

    /**
     * Everything back to its start, the cameras cached in App too.
     */
    public static void clearCache(Context context) {
        clients = null;
        tem_clients = false;
        client_id_selected = 0L;
        client_id_selected_old = 0L;
        gridIndex = 0;
        pageAtual = 0;
        ((App) context.getApplicationContext()).setCameras(null);
    }
}
