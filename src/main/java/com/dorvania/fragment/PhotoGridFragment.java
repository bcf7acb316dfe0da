/*
 * Scans external storage for snapshot files, builds one ImageInfo per file and hands them to
 * ImageAdapter. onActivityCreated starts loadDataTask once. Its background step fills mImageInfos
 * through getAllImages and getDeviceImages and then sorts it, and its UI step sets the empty label
 * and refreshes the grid. mImageInfos is the same list object the adapter reads, so loading,
 * sorting and context-menu deletes all change what the grid draws, and grid positions index
 * straight into it. A deviceInfo extra on the host intent limits the scan to that device's folder.
 */
package com.dorvania.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarFragment;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.PhotoViewerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Shows locally stored snapshots in a grid, newest first. Long-pressing an item offers delete, and
 * tapping one opens it in the album's PhotoViewerActivity.
 */
public class PhotoGridFragment extends BaseTitleBarFragment implements AdapterView.OnItemClickListener {
	private static final int MENU_DELETE = 0;

    /**
     * Shared with ImageAdapter by reference; it is cleared and refilled rather than replaced, so
     * the adapter keeps seeing current data.
     */
    private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	/**
	 * UID-to-device lookup filled from AntsApplication.myDeviceList on each load; a folder whose
	 * name has no entry gets a null device.
	 */
	private Map<String, DeviceInfo> deviceMap = new HashMap<String, DeviceInfo>();

	private ViewGroup mRootView;
	private GridView mGridView;
	private ImageAdapter mAdapter;
    private TextView tvEmpty;
	private DeviceInfo deviceInfo;


    /**
     * An AsyncTask instance can be executed only once, so this field is started at most once per
     * fragment, with mDataLoaded guarding the call.
     */
    private AsyncTask<Void, Void, Void> loadDataTask = new AsyncTask<Void, Void, Void>() {
		MyProgressBar mProgressBar = null;

		@Override
		protected void onPreExecute() {
			// Built over mRootView, so the task must start after onCreateView has inflated the
			// layout.
			mProgressBar = new MyProgressBar(getActivity(), mRootView);
			mProgressBar.show();
		};

		@Override
		protected Void doInBackground(Void... params) {
			getAllImages();
			sortImages();
            return null;
		}

        @Override
        protected void onPostExecute(Void result) {
           mProgressBar.dismiss();
            if(mImageInfos.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
	};
	/**
	 * Survives view recreation; once true, coming back to this fragment reuses the list already
	 * held instead of rescanning.
	 */
	private boolean mDataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSerializableExtra returns null when the intent has no such extra, and a null
		// deviceInfo selects the scan of all device folders.
		deviceInfo = (DeviceInfo) getActivity().getIntent().getSerializableExtra("deviceInfo");
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.photo_grid, null); 
		mRootView = (ViewGroup) v;
		mGridView = (GridView) v.findViewById(R.id.grid);
		// A new adapter is built for each view, but it wraps the same mImageInfos, so data loaded
		// before a view recreation shows again.
		mAdapter = new ImageAdapter(getActivity(), mImageInfos);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		tvEmpty = (TextView) v.findViewById(R.id.empty);
		tvEmpty.setText(R.string.no_photo);
		registerForContextMenu(mGridView);
		return v; 
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menu_photo);
		setUpLeftBackButton();

		// When storage is not usable nothing loads and mDataLoaded stays false, so the next
		// onActivityCreated tries again.
		if(!getHelper().isSDCardValid()) {
			getHelper().showMessage(R.string.sdcard_not_mounted);
		} else if(!mDataLoaded) {
            loadDataTask.execute();
			mDataLoaded = true;
		} else {
            // The data is already in mImageInfos from the earlier load; only the empty label needs
            // to match it.
            if(mImageInfos.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_DELETE, 0, getString(R.string.menu_delete));
		menu.setHeaderTitle(R.string.title_operation);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = menuInfo.position;
        // Context-menu positions match mImageInfos indexes because the adapter shows that list in
        // order.
        ImageInfo imageInfo = mImageInfos.get(pos);

		switch (item.getItemId()) {
		case MENU_DELETE: 
			File file = new File(imageInfo.path);
			file.delete();
			// Removing by index from the shared list shrinks the grid on the following
			// notifyDataSetChanged.
			mImageInfos.remove(pos);
			
			mAdapter.notifyDataSetChanged();
			break;
		} 
		return super.onContextItemSelected(item); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterForContextMenu(mGridView);
	}

    // Newest first; null entries sort to the end
    private class ImageInfoComparator implements Comparator<ImageInfo> {
        @Override public int compare(ImageInfo lhs, ImageInfo rhs) {
            // The default of 1 covers a null lhs with a non-null rhs, which puts lhs after rhs.
            int ret = 1;
            if (rhs == null) {
                ret = -1;
            } else if (lhs != null) {
                // Only the sign of the long difference is kept, instead of casting it to int,
                // which could overflow. Example: lhs 2000 and rhs 1000 give -1000, so the result
                // is -1 and the newer lhs sorts first.
                long ldifft = rhs.lastModifed - lhs.lastModifed;
                if (ldifft == 0) {
                    ret = 0;
                } else if (ldifft > 0) {
                    ret = 1;
                } else {
                    ret = -1;
                }
            }
            return ret;
        }
    }

    protected void sortImages() {
        Collections.sort(mImageInfos, new ImageInfoComparator());
    }

	private void getAllImages() {
        // Clearing first keeps repeated loads from duplicating entries.
        mImageInfos.clear();

		for(DeviceInfo deviceInfo: AntsApplication.myDeviceList) {
			deviceMap.put(deviceInfo.UID, deviceInfo);
		}

		if(getHelper().isSDCardValid()) {
			// Snapshots are stored per device UID below this directory
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/snapshot/");
			if(dir.exists()) {
				if(deviceInfo != null) {
                    getDeviceImages(dir, deviceInfo.UID, deviceInfo);
				} else {
                    // Every child name is treated as a device UID; getDeviceImages skips plain files.
                    String[] list = dir.list();
					for(String deviceUid: list) {
						// This local shadows the deviceInfo field; it is null when the folder name
						// is not a known UID.
						DeviceInfo deviceInfo = deviceMap.get(deviceUid);
                        getDeviceImages(dir, deviceUid, deviceInfo);
					}
				}
			}
		}
	}

    private void getDeviceImages(File dir, String deviceUid, DeviceInfo deviceInfo) {
        File deviceDir = new File(dir.getAbsolutePath() + '/' + deviceUid);
        if (deviceDir.isDirectory()) {
            File[] list = deviceDir.listFiles();
            for (File file : list) {
                ImageInfo fileInfo = new ImageInfo();
                fileInfo.name = file.getName();
                fileInfo.path = file.getAbsolutePath();
                fileInfo.uri = "file://" + fileInfo.path;
                fileInfo.lastModifed = file.lastModified();
                fileInfo.device = deviceInfo;
                mImageInfos.add(fileInfo);
            }
        }
    }

	/**
	 * Describes one snapshot file; lastModifed is in milliseconds from File.lastModified, and
	 * device may be null.
	 */
	private class ImageInfo {
        public String name;
        public String path;
        public String uri;
        public long lastModifed;
        public DeviceInfo device;
	}

	private class ImageAdapter extends BaseAdapter {
		private DisplayImageOptions options;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private List<ImageInfo> imageInfos;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ImageAdapter(Context context, List<ImageInfo> imageInfos) {
			this.context = context;
			this.imageInfos = imageInfos;
			// camera_thumbnail is shown while loading, for an empty URI and on failure; decoded
			// images are kept in the memory cache.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.camera_thumbnail)
			.showImageForEmptyUri(R.drawable.camera_thumbnail)
			.showImageOnFail(R.drawable.camera_thumbnail)
			.cacheInMemory()
			.build();
		}

		@Override
		public int getCount() {
			return imageInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return imageInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageInfo imageInfo = imageInfos.get(position);
			ViewHolder holder;
			// Rows are recycled: a new view gets a ViewHolder tag, and a reused one hands back its
			// cached ImageView, so findViewById runs once per view.
			if (convertView == null) {
				holder = new ViewHolder(); 
				convertView = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.cuepointListItemThumbnail);
				convertView.setTag(holder); 
			} else {
				holder = (ViewHolder) convertView.getTag(); 
			}

			imageLoader.displayImage(imageInfo.uri, holder.imageView, options, animateFirstListener);
			return convertView; 
		}

		class ViewHolder {
			public ImageView imageView;

		} 
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so one list is shared by every listener in the process and
		 * remembers URIs across fragment instances; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first successful load of a URI fades in over 500 ms; later loads of the same
				// URI set the bitmap at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
                    imageView.setImageBitmap(loadedImage);
                }
				displayedImages.add(imageUri);
			}
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageInfo imageInfo = mImageInfos.get(position);
        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        intent.putExtra("uri", imageInfo.uri);
        startActivity(intent);
    }
}
