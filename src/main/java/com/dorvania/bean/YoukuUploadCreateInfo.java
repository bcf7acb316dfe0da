package com.dorvania.bean;

import com.dorvania.yicamera.constants.AppUrls;

import java.net.URI;

/**
 * A created upload on the video platform: its token, the upload server it was given (a host name,
 * resolved to upload_ip) and the file's size. The upload's calls go to that server's address, on
 * the port of the app's server setting.
 */
public class YoukuUploadCreateInfo {
    private String upload_token;
    private String instant_upload_ok;
    private String upload_server_uri;
    private String file_size;
    private String upload_ip;

    public String getUpload_token() {
        return upload_token;
    }

    public void setUpload_token(String upload_token) {
        this.upload_token = upload_token;
    }

    public String getInstant_upload_ok() {
        return instant_upload_ok;
    }

    public void setInstant_upload_ok(String instant_upload_ok) {
        this.instant_upload_ok = instant_upload_ok;
    }

    public String getUpload_server_uri() {
        return upload_server_uri;
    }

    public void setUpload_server_uri(String upload_server_uri) {
        this.upload_server_uri = upload_server_uri;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public void setUpload_ip(String upload_ip) {
        this.upload_ip = upload_ip;
    }

    /** Opens the upload on its server ("" until the server's address is known). */
    public String getUpload_url() {
        return uploadServerUrl("create_file");
    }

    public String getNew_slice_url() {
        return uploadServerUrl("new_slice");
    }

    public String getUpload_slice_url() {
        return uploadServerUrl("upload_slice");
    }

    public String getCheck_url() {
        return uploadServerUrl("check");
    }

    private String uploadServerUrl(String call) {
        if (upload_ip == null) {
            return "";
        }
        int port = URI.create(AppUrls.getHost()).getPort();
        return "http://" + upload_ip + (port < 0 ? "" : ":" + port) + "/gupload/" + call;
    }
}
