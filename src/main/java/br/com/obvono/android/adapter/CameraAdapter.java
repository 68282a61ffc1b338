/*
 * Binds an array of Camera objects to list rows. On first use, getView inflates a row and stores
 * its views in a CameraHolder tag. Later calls reuse that holder and fill in the current camera's
 * text, status colour and thumbnail.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.obvono.android.R;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.holder.CameraHolder;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.bumptech.glide.Glide;

/**
 * Shows each Camera as a row with its thumbnail, description, address and status colour. Rows are
 * reused through a CameraHolder kept in the view's tag.
 */
public class CameraAdapter extends ArrayAdapter<Camera> {
    private Context context;
    private  int layoutResourceId;
    /**
     * This is the same array that is passed to the superclass, so getCameras and the adapter's
     * count describe the same items.
     */
    private  Camera[] cameras = null;

    public CameraAdapter(Context context, int layoutResourceId, Camera[] cameras) {
        super(context, layoutResourceId, cameras);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.cameras = cameras;
    }

    public Camera[] getCameras() {
        return cameras;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CameraHolder holder;
        // position indexes this array directly, so it must lie within its bounds.
        Camera camera = cameras[position];
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            holder = new CameraHolder();
            holder.cameraDesc = (TextView) row.findViewById(R.id.txt_camera_desc);
            holder.cameraAddress = (TextView) row.findViewById(R.id.txt_camera_address);
            holder.cameraImageView = (BootstrapCircleThumbnail) row.findViewById(R.id.camImagem);
            holder.cameraStatus = (CardView) row.findViewById(R.id.card_camera_status);
            row.setTag(holder);
        } else {
            holder = (CameraHolder) row.getTag();
        }
        // Every bound field is set on each call, because a recycled row still carries the previous
        // camera's values.
        holder.cameraId = Long.parseLong(camera.getId());
        holder.cameraDesc.setText(camera.getDescription());
        holder.cameraAddress.setText(camera.getAddress());
        holder.cameraStatus.setCardBackgroundColor(ContextCompat.getColor(context,
                camera.getStatus().contains("ONLINE") ? R.color.online : R.color.offline_erroconexao));
        // Glide ties the load to the row's lifecycle and replaces any request still pending on a
        // reused ImageView, so an old thumbnail cannot land on a new camera.
        Glide.with(row)
                .load(camera.getThumb_url())
                .into(holder.cameraImageView);
        return row;
    }
}
