/*
 * Fetches the public camera list from the server, turns each JSON entry into a DeviceInfo, sorts
 * online devices ahead of offline ones and shows them in a grid with a server thumbnail and
 * nickname. onActivityCreated builds the adapter over publicDevices and calls loadPublicCameras,
 * and the success callback refills that same list and notifies the adapter. A tap checks for a
 * connected Wi-Fi network and, when there is none, asks for confirmation before opening
 * K3PlayBackPlayerActivity in public-only mode.
 */
package com.dorvania.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.K3PlayBackPlayerActivity;
import com.dorvania.base.BaseTitleBarFragment;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.http.HttpClientV2;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import eu.inmite.android.lib.dialogs.CustomDialogCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicCameraFragment extends BaseTitleBarFragment implements AdapterView.OnItemClickListener {
	private static final int LIVE_VIEW_REQUEST = 0;
    private static final int CAMERA_SCAN_REQUEST = 203;
	private static final int MENU_REFRESH = 0;

	private ViewGroup mRootView;
	private GridView mGridView;
	private CameraAdapter mAdapter;
    /**
     * Held by reference in CameraAdapter; it is cleared and refilled, never replaced, so the grid
     * follows it.
     */
    private List<DeviceInfo> publicDevices = new ArrayList<DeviceInfo>();
    private MyProgressBar mProgressBar;
    /**
     * Set only on a successful response, so after a failure the next onActivityCreated fetches
     * again, while a view recreated after success reuses the loaded list.
     */
    private boolean mPublicDevicesLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View v = View.inflate(getActivity(), R.layout.camera_grid, null); 
		mRootView = (ViewGroup) v;
		mGridView = (GridView) v.findViewById(R.id.grid);
		return v; 
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menu_public_camera);
		setUpLeftBackButton();

		mAdapter = new CameraAdapter(getActivity(), publicDevices);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
		// Must exist before loadPublicCameras, because the request's onStart shows it.
		mProgressBar =  new MyProgressBar(getActivity());
		if(!mPublicDevicesLoaded) {
			loadPublicCameras(true);
		}
	}

    /**
     * isFirst only decides whether the progress bar shows when the request starts; the success and
     * failure callbacks dismiss it either way.
     */
    private void loadPublicCameras(final boolean isFirst) {
        HttpClientV2 httpClient = new HttpClientV2();
        httpClient.listPublicDevice(new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if(isFirst) {
                    mProgressBar.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Dismissed before the body is checked, so any successful HTTP response clears the
                // progress bar even when it carries an error code.
                mProgressBar.dismiss();
                mPublicDevicesLoaded = true;

                Log.d("response", response.toString());

                // A missing code reads as -1. Only code 0 with a data array changes the list;
                // anything else keeps the previous list and shows no message. Example:
                // {"code":0,"data":[{"uid":"u1","online":0},{"uid":"u2","online":1}]} yields u2
                // then u1.
                int code = response.optInt("code", -1);
                if(code == 0) {
                    JSONArray jsonList = response.optJSONArray("data");
                    if(jsonList != null) {
                        // Cleared just before the parsed entries are added, so a refresh replaces
                        // the list rather than appending to it.
                        publicDevices.clear();
                        List<DeviceInfo> deviceInfos = parseUidList(jsonList);
                        publicDevices.addAll(deviceInfos);
                        Collections.sort(publicDevices, new OnLineStateComparator());
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                // Errors raised while dismissing or showing the message are caught and dropped, so
                // this callback does not throw.
                try {
                    mProgressBar.dismiss();
                    e.printStackTrace();
                    getHelper().showMessage(R.string.network_error);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Builds one public DeviceInfo per array element, with uid, name and location read through
     * optString, so missing keys give empty strings. A device counts as online only when "online"
     * is 1, and a missing value reads as 0.
     */
    protected List<DeviceInfo> parseUidList(JSONArray jsonList) {
        List<DeviceInfo> infos = new ArrayList<DeviceInfo>();
        try {
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jo = jsonList.getJSONObject(i);
                String uid = jo.optString("uid");
                String name = jo.optString("name");
                String location = jo.optString("location");
                boolean isPrivate = false;
                boolean isPublic = true;
                boolean isShare = false;
                boolean online = jo.optInt("online") == 1;
                DeviceInfo info = new DeviceInfo(uid, name, location, isPrivate, isPublic, isShare, online, null);
                infos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    // Online devices first
    class OnLineStateComparator implements Comparator<DeviceInfo> {
        @Override public int compare(DeviceInfo lhs, DeviceInfo rhs) {
            // Example: lhs online and rhs offline give x 1 and y 0, so the result is -1 and lhs
            // sorts first; equal states give 0, and since Collections.sort is stable the server
            // order holds within each group.
            int x = lhs.online ? 1 : 0;
            int y = rhs.online ? 1 : 0;
            return y - x;
        }
    }

    public class CameraAdapter extends BaseAdapter {
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
        private FragmentActivity context;
        private List<DeviceInfo> deviceInfos;

        public CameraAdapter(FragmentActivity activity, List<DeviceInfo> deviceInfos) {
            context = activity;
            this.deviceInfos = deviceInfos;
            // Thumbnails are cached in memory and on disk, with default_bg shown while loading,
            // for an empty URI and on failure.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .showStubImage(R.drawable.default_bg)
                    .showImageForEmptyUri(R.drawable.default_bg)
                    .showImageOnFail(R.drawable.default_bg)
                    .build();
        }

        @Override
        public int getCount() {
            return deviceInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceInfo item = deviceInfos.get(position);
            ViewHolder holder;
            // Recycles rows: a new view stores its thumbnail and title views in a ViewHolder tag,
            // and a reused one reads them back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.camera_list_item, null);
                holder.cameraListItemThumbnail = (ImageView)convertView.findViewById(R.id.cameraListItemThumbnail);
                holder.tvCameraTitle = (TextView) convertView.findViewById(R.id.tvCameraTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The thumbnail URL is derived from the device UID by HttpClient.getK3UidImageUrl.
            imageLoader.displayImage(HttpClient.getK3UidImageUrl(item.UID), holder.cameraListItemThumbnail, options);
            holder.tvCameraTitle.setText(item.nickName);
            return convertView;
        }
    }

    class ViewHolder{
        public ImageView cameraListItemThumbnail;
        public TextView tvCameraTitle;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getItemId returns the position, so id equals the tapped index in publicDevices.
        final DeviceInfo deviceInfo = publicDevices.get((int)id);
        // Only a connected Wi-Fi network skips the prompt; otherwise playback starts from the
        // dialog's positive button, the only dialog callback handled here.
        if(wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            startPlayBack(deviceInfo);
        } else {
            getHelper().showNotInWifiPromptDialog(getFragmentManager(), new CustomDialogCallback() {

                @Override
                public void onPositiveButtonClicked(int requestCode) {
                    startPlayBack(deviceInfo);
                }
            });
        }
	}

    private void startPlayBack(DeviceInfo deviceInfo) {
        Intent intent = new Intent(getActivity(), K3PlayBackPlayerActivity.class);
        intent.putExtra("onlyShowPublic", true);
        intent.putExtra("deviceInfo", deviceInfo);
        startActivity(intent);
    }
}
