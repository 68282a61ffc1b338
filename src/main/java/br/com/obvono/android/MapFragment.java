/*
 * Shows the user's cameras as markers on a Google Map held in a child SupportMapFragment. Cameras
 * come from the App cache when present; otherwise the presenter loads them and calls showCameras,
 * which caches and draws them. Loading waits for the page to be visible: setUserVisibleHint sets
 * canLoadMap and loads once onCreateView has set app, and onViewCreated loads if the hint came
 * first. Choosing a client from the filter menu returns with request code 876 and reloads when the
 * selected client changed, and tapping a marker's info window opens PlayerActivity for that
 * camera.
 */
package br.com.obvono.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.obvono.android.adapter.InfoMapAdapter;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.InfoWindowData;
import br.com.obvono.android.presenter.CameraListPresenter;
import br.com.obvono.android.presenter.cameraListPresenterImpl;
import br.com.obvono.android.view.cameraListViewImpl;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A simple {@link Fragment} subclass.
 */

public class MapFragment extends Fragment  implements cameraListViewImpl {

    private Context context;
    private App app;
    private View view;
    private GoogleMap mMap;
    private cameraListPresenterImpl presenter;
    /**
     * Set by setUserVisibleHint; lets onViewCreated load the map when visibility was reported
     * before the view existed.
     */
    private boolean canLoadMap = false;
    private ProgressBar progressBar;
    /**
     * Null when no pager was supplied, in which case the back button is hidden.
     */
    @Nullable
    private ViewPager pager;
    private FloatingActionButton floatingActionButton;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public Fragment setViewPager(ViewPager viewPager){
        this.pager = viewPager;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Any failure while inflating or wiring is swallowed, and view may then be returned as
        // null.
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_map, container, false);
            setHasOptionsMenu(true);

            context = inflater.getContext();
            app = (App) context.getApplicationContext();
            presenter = new CameraListPresenter();
            presenter.setView(this);
            presenter.setContext(context);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_mapMain);

        }catch ( Exception e ){}

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if ( isVisibleToUser ) {
            canLoadMap = true;

            // app is set in onCreateView, so a hint arriving before the view exists only records
            // canLoadMap.
            if( app != null) {
                Camera[] cameras = app.getCameras();
                if (cameras == null) {
                    presenter.loadCameras( true );
                } else {
                    loadMap( cameras );
                }
            }

        }else
            canLoadMap = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if( canLoadMap ) {

            Camera[] cameras = app.getCameras();

            if( cameras == null ){
                presenter.loadCameras( true );

            }else{
                loadMap( cameras );
            }
        }

        // The back button jumps the pager to page 1 with animation, and is shown only when
        // setViewPager supplied a pager.
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.map_back);

        if( pager != null ) {
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(1, true);
                }
            });
            floatingActionButton.show();
        }else {
            floatingActionButton.hide();
        }
    }

    private void loadMap(final Camera[] cameras ){

        try {

            // getMapAsync hands over the map once it is ready; every load clears it and redraws
            // all markers.
            SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapMain));

              mapFragment.getMapAsync(new OnMapReadyCallback() {
                  @Override
                  public void onMapReady(GoogleMap mGoogleMap) {
                      mMap = mGoogleMap;
                      mMap.clear();

                      // A null or empty array leaves a cleared map and no snackbar.
                      if( cameras == null ||  cameras.length < 1 ){
                          return;
                      }else{
                          // The snackbar stays until OK is tapped, which clears the App flag so
                          // later loads in this process skip it.
                          if( app.show_alert_cameras_no_mapa ) {
                              final Snackbar snackbar = Snackbar.make(view, "Câmeras sem endereço não estarão disponíveis no mapa.", Snackbar.LENGTH_INDEFINITE);
                              snackbar.setAction("OK", new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      snackbar.dismiss();
                                      app.show_alert_cameras_no_mapa = false; }
                              });
                              snackbar.show();
                          }
                      }
                      for (int i = 0; i < cameras.length; i++) {

                          Camera camera = cameras[i];

                          // Cameras without a location are skipped without logging.
                          if( camera.getCamera_location() == null){
                              continue;
                          }

                          Double lat_new = 0.0, log_new = 0.0;

                          // Cameras with unparsable coordinates get no marker either.
                          try{
                              lat_new = Double.parseDouble(camera.getCamera_location().getLatitude());
                              log_new = Double.parseDouble(camera.getCamera_location().getLongitude());
                          }catch (Exception e){
                              Obvono.Log(e);
                              continue;
                          }


                          LatLng location_new = new LatLng(lat_new, log_new);

                          MarkerOptions markerOptions = new MarkerOptions();
                          markerOptions.position(location_new);
                          markerOptions.title(camera.getDescription());

                          // Statuses containing "online" or "ONLINE" get the second color;
                          // anything else, such as "Online" or "offline", gets the first.
                          if( !camera.getStatus().contains("online") && !camera.getStatus().contains("ONLINE")){
                              markerOptions.icon(getMarkerIcon("#FF6C60"));
                          }
                          else{
                              markerOptions.icon(getMarkerIcon("#6ed87b"));
                          }

                          InfoWindowData info = new InfoWindowData();
                          info.setCamera(camera);

                          // The adapter and click listener apply to the whole map, so each pass
                          // replaces the previous ones with equivalent objects.
                          InfoMapAdapter customInfoWindow = new InfoMapAdapter(context);
                          mMap.setInfoWindowAdapter(customInfoWindow);

                          mMap.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {
                              @Override
                              public void onInfoWindowClick(Marker marker) {

                                  // The tag attached at addMarker carries the camera back to this
                                  // handler.
                                  InfoWindowData info = (InfoWindowData) marker.getTag();

                                  Camera camera = info.getCamera();

                                  // The camera is handed to PlayerActivity through
                                  // App.setCameraPlayer rather than the intent.
                                  app.setCameraPlayer(camera);

                                  Intent intent = new Intent(context, PlayerActivity.class);
                                  startActivity(intent);

                              }
                          });

                          view.invalidate();
                          mMap.addMarker(markerOptions).setTag(info);
                          // Moving to each marker in turn leaves the view centered on the last
                          // placed camera, then the zoom animates to level 5 over 1000 ms.
                          mMap.moveCamera(CameraUpdateFactory.newLatLng(location_new));
                          mMap.animateCamera(CameraUpdateFactory.zoomTo(5), 1000, null);
                      }
                  }
              });

        }catch ( Exception e ){
            Obvono.Log(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items already added to the menu, so only this fragment's filter
        // item remains, and only when clients exist.
        menu.clear();

        if( CacheApi.tem_clients ) {
            menuInflater.inflate(R.menu.client_filter_act_menu, menu);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == 876 ) {
            // Compares longValue so the boxed ids are compared by value; old is updated before the
            // reload, so returning again with the same client does nothing.
            if (CacheApi.client_id_selected.longValue() != CacheApi.client_id_selected_old.longValue()) {
                CacheApi.client_id_selected_old = CacheApi.client_id_selected;
                // Before the map is ready there is nothing to clear yet.
                if (mMap != null) mMap.clear();
                presenter.loadCameras(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if( id ==  R.id.action_cam_list_client ){
            Intent intent = new Intent( context , ClientsListActivity.class);
            // Code 876 is matched in onActivityResult.
            this.startActivityForResult( intent, 876 );
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the hue of the parsed color is kept, because default markers take a hue; saturation and
     * brightness are dropped.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    @Override
    public void showCameras(Camera[] cameras) {
        // Caching in App first lets a later visibility change redraw without loading again.
        app.setCameras(cameras);
        loadMap( cameras );
    }

    @Override
    public void showLoading(boolean isLoading) {
        // Called by the presenter to show or hide the spinner around loading.
        if( isLoading ){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }
}
