/*
 * Supplies the inner content of a camera marker's info window. Returning null from getInfoWindow
 * keeps the map's own frame. getInfoContents reads the camera from the marker's tag and fills
 * three text fields of an inflated layout.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.obvono.android.R;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.InfoWindowData;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of a camera marker: the name, address and status of the camera in the marker's
 * InfoWindowData tag, inside the map's default frame.
 */
public class InfoMapAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public InfoMapAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map draw its default window and ask getInfoContents for what
        // goes inside it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The layout is inflated with no parent because the map draws the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_info_map, null);
        // Every camera marker needs an InfoWindowData tag. A null tag throws NullPointerException,
        // and a tag of another type throws ClassCastException.
        Camera camera = ((InfoWindowData) marker.getTag()).getCamera();

        ((TextView) view.findViewById(R.id.txt_info_map_nome)).setText(camera.getDescription());
        ((TextView) view.findViewById(R.id.txt_info_map_endereco)).setText(camera.getAddress());
        ((TextView) view.findViewById(R.id.txt_info_map_status)).setText(camera.getStatus());
        return view;
    }
}
