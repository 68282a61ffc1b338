/*
 * Plain field container caching one camera row's description and address views, thumbnail, status
 * card and numeric camera id.
 */
package br.com.obvono.android.holder;

import android.support.v7.widget.CardView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

public class CameraHolder {
    public TextView cameraDesc;
    public TextView cameraAddress;
    public BootstrapCircleThumbnail cameraImageView;
    public CardView cameraStatus;
    public long cameraId;
}
