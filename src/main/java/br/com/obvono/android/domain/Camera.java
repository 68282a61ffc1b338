/*
 * Camera record that Retrofit's Gson converter fills from camera-list responses and that Realm can
 * persist. Its fields are read and written only through plain getters and setters. The one
 * exception is getAddress, which substitutes fixed placeholder text when the stored address is
 * null or empty. The snake_case field names carry no serialization annotations, so Gson matches
 * them to JSON keys by name, and renaming a field changes which key it reads.
 */
package br.com.obvono.android.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * Extending RealmObject makes this a Realm model class. Serializable lets instances be written
 * into a Bundle or an Intent extra.
 */
public class Camera extends RealmObject implements Serializable{

    /**
     * Realm uses id as the primary key, so two stored cameras cannot share an id.
     */
    @PrimaryKey
    private  String id;
    private  String description;
    private  String live_url;
    private  String live_url_html5;
    private  String serial_number;
    private  String p2p_password;
    private  String server_url;
    private  String rest_digest;
    private  String demo;
    private  String thumb_url;
    /**
     * Primitive fields fall back to 0 or false when the JSON lacks their key, so a missing value
     * cannot be told apart from a real zero or false.
     */
    private  int playback_timeout;
    private  boolean can_see_recordings;
    /**
     * Realm persists the nested location as a linked object, which requires CameraLocation to be a
     * Realm model too.
     */
    private  CameraLocation camera_location;
    private  String client_id;
    private  String client_logo;
    private  String client_name;
    private  String hash;
    private String  plan;
    private  int recording_error;
    private  String status;
    private  String address;

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getP2p_password() {
        return p2p_password;
    }

    public void setP2p_password(String p2p_password) {
        this.p2p_password = p2p_password;
    }

    /**
     * Realm requires a public no-argument constructor, and Gson also uses one when it is present.
     */
    public Camera(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLive_url() {
        return live_url;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public String getLive_url_html5() {
        return live_url_html5;
    }

    public void setLive_url_html5(String live_url_html5) {
        this.live_url_html5 = live_url_html5;
    }

    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }

    public String getRest_digest() {
        return rest_digest;
    }

    public void setRest_digest(String rest_digest) {
        this.rest_digest = rest_digest;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public int getPlayback_timeout() {
        return playback_timeout;
    }

    public void setPlayback_timeout(int playback_timeout) {
        this.playback_timeout = playback_timeout;
    }

    public boolean isCan_see_recordings() {
        return can_see_recordings;
    }

    public void setCan_see_recordings(boolean can_see_recordings) {
        this.can_see_recordings = can_see_recordings;
    }

    public CameraLocation getCamera_location() {
        return camera_location;
    }

    public void setCamera_location(CameraLocation camera_location) {
        this.camera_location = camera_location;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_logo() {
        return client_logo;
    }

    public void setClient_logo(String client_logo) {
        this.client_logo = client_logo;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public int getRecording_error() {
        return recording_error;
    }

    public void setRecording_error(int recording_error) {
        this.recording_error = recording_error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Callers never get null here. An address of null or "" returns the placeholder, while "Main
     * St 10" comes back unchanged. setAddress still stores the raw value.
     */
    public String getAddress() {
        if(address != null && address.length() > 0){
            return address;
        }
        else {
            return "Sem endereço";
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
