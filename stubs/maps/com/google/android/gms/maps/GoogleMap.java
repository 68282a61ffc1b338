/* Stand-in for the Google Maps SDK: only AndroidX-era versions are served, and a map needs Play
 * services (a renderer). This map keeps its markers and draws each as a row (its title on its hue)
 * in the views SupportMapFragment gives it; a row tap shows the marker's info window, a tap on the
 * window calls the info-window listener. It has no camera. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    private final Map<Marker, Float> markers = new LinkedHashMap<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private LinearLayout rows;
    private FrameLayout infoWindow;

    GoogleMap() {
    }

    /** Draws the map into the fragment's (new) views. */
    void attach(LinearLayout rows, FrameLayout infoWindow) {
        this.rows = rows;
        this.infoWindow = infoWindow;
        rows.removeAllViews();
        infoWindow.removeAllViews();
        infoWindow.setVisibility(View.GONE);
        for (Map.Entry<Marker, Float> entry : markers.entrySet()) {
            addRow(entry.getKey(), entry.getValue());
        }
    }

    public void clear() {
        markers.clear();
        if (rows != null) {
            attach(rows, infoWindow);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        float hue = options.getIcon() == null ? 0f : options.getIcon().getHue();
        markers.put(marker, hue);
        if (rows != null) {
            addRow(marker, hue);
        }
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    /** The list has no camera: a move changes nothing. */
    public void moveCamera(CameraUpdate update) {
    }

    /** Nothing to animate: reports the move finished at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void addRow(final Marker marker, float hue) {
        TextView row = new TextView(rows.getContext());
        int pad = (int) (12 * rows.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setText(marker.getTitle());
        int color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        row.setBackgroundColor(color);
        boolean light = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) > 150;
        row.setTextColor(light ? Color.BLACK : Color.WHITE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showInfoWindow(final Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView title = new TextView(infoWindow.getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            window = title;
        }
        infoWindow.removeAllViews();
        infoWindow.addView(window);
        infoWindow.setVisibility(View.VISIBLE);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
