/*
 * Checks the read and write storage permissions before handing a file name to a caller-supplied
 * callback. When the permissions are missing, it shows a toast asking for storage access instead.
 * It is a lazily created singleton, and init must run first, because the permission check and the
 * toast both use the stored context.
 */
package com.syvolin.yiplayer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.widget.Toast;

import com.syvolin.base.permission.PermissionUtil;

public class AlbumUtil {

    private static AlbumUtil instance;
    private ContentResolver resolver;
    private static final String TAG = "AlbumUtil";
    private Context context;
    private static final String ALBUM_DIR = "DCIM/YIIoT";

    private AlbumUtil(){

    }

    public static AlbumUtil getInstance(){
        if(null == instance){
            instance = new AlbumUtil();
        }

        return instance;
    }

    public void init(Context context){
        this.context = context;
        resolver = context.getContentResolver();
    }

    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private boolean hasStoragePermission() {
        return PermissionUtil.hasPermissions(context, permissions);
    }

    private void showPermissionToast() {
        String mPermissionTip = context.getResources().getString(R.string.permission_set_storage);
        Toast.makeText(context, mPermissionTip, Toast.LENGTH_SHORT).show();
    }

    /**
     * The filename reaches the callback unchanged. Without both permissions only the toast is
     * shown, and the callback never runs.
     */
    public void requestPath(String filename, boolean isImage, PathCallback pathCallback) {
            if(hasStoragePermission()){
                if(null != pathCallback) {
                    pathCallback.onPathReady(filename);
                }
            }else{
                showPermissionToast();
            }
    }

    public interface PathCallback{
        void onPathReady(String path);
    }

}
