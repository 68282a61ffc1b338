/*
 * Shows the cameras as a paged two-column grid of up to QTD_DE_QUADROS players, loading them
 * through a CameraListPresenter that calls back showCameras and showLoading. The full camera array
 * lives in App; indexCam and pageAtual mark the current page, are saved to CacheApi on pause and
 * are restored on resume or when the fragment becomes visible. loadCamGrid slices the array from
 * indexCam, releases the previous players and builds a new adapter over the same PlayerMain pool,
 * while swipes and the arrow images move between pages. canShowCameras, set from
 * setUserVisibleHint, stops a hidden fragment from drawing the grid.
 */
package br.com.obvono.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.obvono.android.PlayerExo.PlayerMain;
import br.com.obvono.android.adapter.ExoGridAdapter;
import br.com.obvono.android.adapter.GridExoPlayerDelegate;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.presenter.CameraListPresenter;
import br.com.obvono.android.presenter.cameraListPresenterImpl;
import br.com.obvono.android.view.cameraListViewImpl;

public class ExoGridFragment extends Fragment implements cameraListViewImpl {

    private App app;
    private View view;
    private Context context;
    private RecyclerView recyclerView;
    private ExoGridAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cells per page. It also sizes the player pool, so a cell's position within the page indexes
     * playerMains directly.
     */
    private static int QTD_DE_QUADROS = 8;
    private Camera[] camerasToGrid;
    private PlayerMain[] playerMains;
    /**
     * indexCam is the array index of the first camera on the page; pageAtual is the zero-based
     * page number.
     */
    private int indexCam, pageAtual;
    private boolean canShowCameras = false, endListGrid;
    private ImageView img_up, img_down;

    /**
     * Cell height in pixels handed to the adapter, first estimated from the display and later
     * recomputed from the laid-out view.
     */
    private Integer heightGrid = 100;

    private cameraListPresenterImpl presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = inflater.getContext();
        view = inflater.inflate(R.layout.fragment_exo_grid, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Initial estimate is a fifth of the display height less 50 (subtracted below), e.g. 1920
        // px gives 384 - 50 = 334.
        heightGrid = (size.y)/5;

        app = (App) context.getApplicationContext();

        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_main);

        presenter = new CameraListPresenter();
        presenter.setView(this);
        presenter.setContext(context);

        toolbar.setVisibility(View.VISIBLE);

        heightGrid -=50;

        // One player per cell, created once and reused for every page; clearGrid releases them
        // between pages.
        playerMains = new PlayerMain[QTD_DE_QUADROS];
        for( int i = 0; i < QTD_DE_QUADROS; i++ ){
            playerMains[i] = new PlayerMain(context);
        }

        endListGrid = false;

        return view;
    }

    @Override
    public void onViewCreated(final View view,final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = ((RecyclerView)view.findViewById(R.id.grid_recycle_view));
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager =  new GridLayoutManager(context.getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        img_up = (ImageView) view.findViewById(R.id.img_up);
        img_down = (ImageView) view.findViewById(R.id.img_down);
        swipeRefreshLayout = ((SwipeRefreshLayout)view.findViewById(R.id.swiperefresh_grid_exo));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCamerasList(true, CacheApi.client_id_selected);
            }
        });

        // After 10 seconds the height is recomputed from the measured view split into
        // QTD_DE_QUADROS/2 = 4 rows, e.g. 1600 px gives 400. Without an adapter yet, the value
        // waits for the next updateRecycleview.
        final Handler h = new Handler();
        final int delay = 10000;

        h.postDelayed(new Runnable(){
            public void run(){
                int heigh = view.getHeight();
                heightGrid = (heigh)/(QTD_DE_QUADROS/2);
                if(adapter != null)
                    adapter.setHeight(heightGrid);
            }
        }, delay);

        // Swiping right goes back a page and swiping left goes forward, the same as the up and
        // down arrows.
        view.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onSwipeRight() {
                super.onSwipeRight();
                gotoprevpage();
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
                gotonextpage();
            }
        });

        img_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotonextpage();
            }
        });

        img_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoprevpage();
            }
        });
    }

    /**
     * clientId is not used; only forceNetWork reaches the presenter.
     */
    public void getCamerasList(boolean forceNetWork, Long clientId) {
        presenter.loadCameras(forceNetWork);
    }

    /**
     * A camera that is not ONLINE only triggers a warning toast; the player still opens. The
     * camera is passed through App, not the intent.
     */
    private void callPlayerFull( Camera camera ){

        if( !camera.getStatus().equals("ONLINE") ){
            Toast.makeText(context, "A câmera selecionada não está ONLINE", Toast.LENGTH_LONG).show();
        }

        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, PlayerActivity.class);

        app.setCameraPlayer(camera);
        startActivity(intent);
    }

    /**
     * Example: indexCam 16 becomes 8 and the page drops from 2 to 1. From 8 or less it resets to
     * page 0, so the index never goes negative. Only the first branch clears endListGrid.
     */
    public void gotoprevpage(){

        if( indexCam > QTD_DE_QUADROS ){
            indexCam-=QTD_DE_QUADROS;
            pageAtual--;
            endListGrid = false;
        }else{
            indexCam = 0;
            pageAtual = 0;
        }

        loadCamGrid();
    }

    /**
     * Example with 20 cameras: pages start at 0, 8 and 16. The guard pageAtual >= (20-1)/8 = 2
     * blocks any move past the third page; with 16 cameras, (16-1)/8 = 1 keeps the second the
     * last. When fewer than a full page remain, only the down arrow is hidden and nothing reloads.
     */
    public void gotonextpage(){

        if( endListGrid || pageAtual >= (app.getCameras().length - 1)/QTD_DE_QUADROS )
            return;

        Camera[] allCamera = app.getCameras();

        // If the next page would start at or past the end, indexCam jumps to the array length and
        // endListGrid blocks further calls.
        if( indexCam+QTD_DE_QUADROS < allCamera.length ) {
            indexCam+=QTD_DE_QUADROS;
        }else{
            int n = allCamera.length - indexCam;
            indexCam+=n;
            endListGrid = true;
        }

        if( !endListGrid ){
            pageAtual++;
            loadCamGrid();
        }else{
            img_down.setVisibility(View.GONE);
        }

    }

    /**
     * Releases one player per camera on the current page. loadCamGrid never makes camerasToGrid
     * longer than QTD_DE_QUADROS, so playerMains[i] stays in range.
     */
    private void clearGrid(){
        if( camerasToGrid != null ) {
            for (int i = 0; i < camerasToGrid.length; i++) {
                if (playerMains[i] != null)
                    playerMains[i].releasePlayer();
                view.invalidate();
            }
        }
    }

    /**
     * Each page gets a new adapter over the shared player array, with the current cell height.
     */
    private void updateRecycleview( Camera[] cams ){
        adapter = new ExoGridAdapter(context.getApplicationContext(), cams, playerMains, heightGrid);
        recyclerView.setAdapter(adapter);
        adapter.setDelegate(gridExoPlayerDelegate);
    }

    public void loadCamGrid(){

        // Both arrows start hidden and are shown again only from the state computed below; a
        // hidden fragment returns with both arrows hidden.
        img_up.setVisibility(View.GONE);
        img_down.setVisibility(View.GONE);

        if( !this.canShowCameras )
            return;

        // Page count is rounded up: 20 cameras give 2 + 1 = 3. The down arrow appears only when
        // there are at least two pages.
        int tot = app.getCameras().length/QTD_DE_QUADROS;
        if( (app.getCameras().length%QTD_DE_QUADROS)>0)
            tot = tot + 1;

        if(tot>=2)
            img_down.setVisibility(View.VISIBLE);

        clearGrid();

        Camera[] allCamera = app.getCameras();

        // A full page is used when at least 8 cameras remain. Otherwise the page holds the
        // remainder, e.g. indexCam 16 of 20 gives 4, and a negative remainder gives an empty page.
        if( indexCam + QTD_DE_QUADROS <= allCamera.length ) {
            camerasToGrid = new Camera[QTD_DE_QUADROS] ;
        }else{
            int n = allCamera.length - indexCam;
            if( n<QTD_DE_QUADROS )
                img_down.setVisibility(View.GONE);

            try {
                camerasToGrid = new Camera[(n < 0) ? 0 : n];
            }catch (Exception e){
                camerasToGrid = new Camera[0];
                Obvono.Log(e);
            }
        }

        // The slice never has more slots than length - indexCam, so index stays below
        // allCamera.length.
        for(int i = 0 ; i < camerasToGrid.length ; i++){
            int index = indexCam+i;
            if( index <= allCamera.length )
                camerasToGrid[i] = allCamera[index];
        }

        // The up arrow appears on any page after the first.
        if( indexCam > 0 )
            img_up.setVisibility(View.VISIBLE);

        updateRecycleview(camerasToGrid);
    }

    /**
     * Tapping a cell opens the full player; a null camera is ignored.
     */
    GridExoPlayerDelegate gridExoPlayerDelegate = new GridExoPlayerDelegate() {
        @Override
        public void onClick(Camera info) {
            if( info != null )
                callPlayerFull( info );
        }
    };

    /**
     * The client filter menu appears only when CacheApi.tem_clients is set.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if (CacheApi.tem_clients)
            inflater.inflate( R.menu.client_filter_act_menu, menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if( item.getItemId() == R.id.action_cam_list_client ){
            // Request code 876 is matched in onActivityResult.
            startActivityForResult(new Intent(context, ClientsListActivity.class), 876);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored. The list reloads only when the picker changed the selected
        // id, compared by value with the last id used, which is then updated.
        if( requestCode == 876 ){
            if( CacheApi.client_id_selected.longValue() != CacheApi.client_id_selected_old.longValue() ) {
                CacheApi.client_id_selected_old = CacheApi.client_id_selected;
                getCamerasList(true, CacheApi.client_id_selected);
            }
        }
    }

    @Override
    public void onResume() {
        // Only a visible fragment restores its saved page and redraws from the App array, or
        // fetches when there is none. validaToken runs after super.onResume in every case, and
        // also before it when visible.
        if( canShowCameras ){
            indexCam = CacheApi.gridIndex;
            pageAtual = CacheApi.pageAtual;

            if( app.getCameras() != null ) {
                loadCamGrid();
            }else{
                getCamerasList(true, CacheApi.client_id_selected);
            }

            Utils.validaToken(context);
        }
        super.onResume();
        Utils.validaToken(context);
    }

    @Override
    public void onPause() {
        // Saves the position so the same page returns, and releases the players so none keep
        // running while paused.
        CacheApi.gridIndex = indexCam;
        CacheApi.pageAtual = pageAtual;
        clearGrid();
        super.onPause();
    }

    /**
     * A new list always starts from the first page, and CacheApi.gridIndex is reset so a later
     * restore does not jump back.
     */
    @Override
    public void showCameras(Camera[] cameras) {
        app.setCameras(cameras);
        CacheApi.gridIndex = 0;
        indexCam = 0;
        pageAtual = 0;
        loadCamGrid();
        view.invalidate();
    }

    @Override
    public void showLoading(boolean show) {
        if( show )
            swipeRefreshLayout.setRefreshing(true);
        else
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);
        // Becoming visible restores the saved page and redraws from the cached array, or fetches
        // from the network if none is loaded. Becoming hidden stops drawing and releases the
        // players.
        if (visible) {
            canShowCameras = true;
            indexCam = CacheApi.gridIndex;
            pageAtual = CacheApi.pageAtual;

            if( app.getCameras() != null ) {
                loadCamGrid();
            }else{
                getCamerasList(true, CacheApi.client_id_selected);
            }
        }else{
            canShowCameras = false;
            clearGrid();
        }
    }
}
