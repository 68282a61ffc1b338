/*
 * Lists the cameras loaded through CameraListPresenter, which calls back showCameras and
 * showLoading. The array is stored in App, where ExoGridFragment reads it too, and
 * setUserVisibleHint redraws from it without reloading. An empty result shows a placeholder panel,
 * with a button to pick another client when CacheApi.tem_clients is set. Tapping a row resolves
 * the camera by id through the presenter, stores it in App and opens PlayerActivity.
 */
package br.com.obvono.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.Fade;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.obvono.android.adapter.CameraAdapter;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.holder.CameraHolder;
import br.com.obvono.android.presenter.CameraListPresenter;
import br.com.obvono.android.presenter.cameraListPresenterImpl;
import br.com.obvono.android.view.cameraListViewImpl;

public class FragmentCameraList extends Fragment implements cameraListViewImpl {

    private Button btn_change_filter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView cameraListView;
    private RelativeLayout relativeLayoutNotResult;
    private Context context;
    private App app;
    private View view;
    private cameraListPresenterImpl presenter;
    private ProgressBar progressBarSemCam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        context = inflater.getContext();
        view = inflater.inflate(R.layout.fragment_camera_list, container, false);

        app = (App) context.getApplicationContext();

        presenter = new CameraListPresenter();
        presenter.setView(this);
        presenter.setContext(context);

        progressBarSemCam = (ProgressBar) view.findViewById(R.id.progress_sem_cam);
        cameraListView = (ListView) view.findViewById(R.id.camera_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_cam_list);
        // Starts without the refresh spinner; showLoading switches it on and off while the
        // presenter works.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always forces a network load.
                presenter.loadCameras(true);
            }
        });

        relativeLayoutNotResult = (RelativeLayout) view.findViewById(R.id.relative_not_content_list);
        btn_change_filter = (Button) view.findViewById(R.id.btn_selecionar_outro_filtro_list);

        // The placeholder and the filter button stay hidden until showCameras reports an empty
        // list.
        relativeLayoutNotResult.setVisibility(View.GONE);
        btn_change_filter.setVisibility(View.GONE);

        // Opens the client picker with the same request code, 876, as the menu item, so one
        // onActivityResult handles both.
        btn_change_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ClientsListActivity.class);
                startActivityForResult(intent, 876);
            }
        });

        // The first load passes false, unlike the refresh and the client change, which force the
        // network.
        presenter.loadCameras(false);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        if (CacheApi.tem_clients)
            inflater.inflate( R.menu.client_filter_act_menu, menu );

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ClientsListActivity sets no result, so only the request code is checked. A reload
        // happens only when the selected id differs from the last one used, which is then updated.
        if( requestCode == 876 ){
            if( CacheApi.client_id_selected.longValue() != CacheApi.client_id_selected_old.longValue() ) {
                CacheApi.client_id_selected_old = CacheApi.client_id_selected;
                presenter.loadCameras(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == R.id.action_cam_list_client ){
            startActivityForResult(new Intent(context, ClientsListActivity.class), 876);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The row's CameraHolder tag gives the id, which the presenter resolves to a Camera. An
     * unknown id does nothing, and an offline camera is warned about but still opened.
     */
    private AdapterView.OnItemClickListener mCameraClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView parent, final View view, final int position, long id) {
            long cameraId = ((CameraHolder) view.getTag()).cameraId;
            Camera cam = presenter.getCameraFromId(cameraId);
            if( cam == null )
                return ;
            app.setCameraPlayer(cam);
            if( !cam.getStatus().equals("ONLINE") ){
                Toast.makeText(context, "A câmera selecionada não está ONLINE", Toast.LENGTH_LONG).show();
            }
            startDetailActivity(cam, view);
        }
    };

    /**
     * Stores the camera in App again so direct callers need not. On Lollipop and later it sets
     * fade transitions and pairs the row's camImagem view with the name "thumb"; older versions
     * start the player plainly.
     */
    public void startDetailActivity(Camera cam, View view) {
        Activity activity = getActivity();

        Intent intent = new Intent(activity, PlayerActivity.class);

        app.setCameraPlayer(cam);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setEnterTransition(new Fade(Fade.IN));
            activity.getWindow().setExitTransition(new Fade(Fade.OUT));

            Pair<View, String> pair = Pair.create(view.findViewById(R.id.camImagem), "thumb");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, pair);
            startActivity(intent, options.toBundle());
        }else{
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        Utils.validaToken(context);
        super.onResume();
    }

    @Override
    public void showCameras(Camera[] cameras) {
        // The array is stored first, even when empty, so the grid tab sees the same list. cameras
        // must not be null, since its length is read next.
        app.setCameras(cameras);
        if (cameras.length > 0) {
            CameraAdapter cameraAdapter = new CameraAdapter(context, R.layout.item_camera_list, cameras);
            cameraListView.setAdapter(cameraAdapter);
            cameraListView.setOnItemClickListener(mCameraClickedHandler);

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            relativeLayoutNotResult.setVisibility(View.GONE);
        }else{
            swipeRefreshLayout.setVisibility(View.GONE);
            relativeLayoutNotResult.setVisibility(View.VISIBLE);
            if (CacheApi.tem_clients)
                btn_change_filter.setVisibility(View.VISIBLE);
            else
                btn_change_filter.setVisibility(View.GONE);

        }
        view.invalidate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // app is null until onCreateView runs, so early calls are skipped. A null array leaves the
        // view as it is; otherwise it renders like showCameras but does not store or reload.
        if (isVisibleToUser && app != null) {

            Camera[] cameras = app.getCameras();

            if (cameras != null) {
                if (cameras.length > 0) {
                    CameraAdapter cameraAdapter = new CameraAdapter(context, R.layout.item_camera_list, cameras);
                    cameraListView.setAdapter(cameraAdapter);
                    cameraListView.setOnItemClickListener(mCameraClickedHandler);

                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    relativeLayoutNotResult.setVisibility(View.GONE);
                } else {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    relativeLayoutNotResult.setVisibility(View.VISIBLE);

                    if (CacheApi.tem_clients)
                        btn_change_filter.setVisibility(View.VISIBLE);
                    else
                        btn_change_filter.setVisibility(View.GONE);

                }
                view.invalidate();
            }
        }
    }

    @Override
    public void showLoading(boolean show) {
        // One flag drives both the swipe spinner and the progress_sem_cam bar.
        swipeRefreshLayout.setRefreshing(show);
        if( show )
            progressBarSemCam.setVisibility(View.VISIBLE);
        else
            progressBarSemCam.setVisibility(View.GONE);
    }
}
