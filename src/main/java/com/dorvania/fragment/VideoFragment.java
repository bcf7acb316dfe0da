/*
 * Lists the video files recorded on external storage, one folder per device, newest first, and
 * lets the user play, delete, upload to Youku and share each one. onActivityCreated starts
 * loadDataTask once; it scans the folders, sorts the result and loads stored upload records into
 * videoUploadInfoMap, and VideoAdapter then draws rows from mVideoInfos and that map. An upload
 * passes from the row button through the Wi-Fi check and the title dialog to doUploadToYouku,
 * which records the video in uploadVideoMap and starts UploadShareService. Progress returns as bus
 * events to onVideoUploadMessage, which updates both maps and refreshes the list. Sharing needs
 * the Youku URL from a finished upload, writes a thumbnail to a temp file and hands both to the
 * share helper, whose callbacks close the progress bar.
 */
package com.dorvania.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.ShareActivity;
import com.dorvania.base.BaseTitleBarFragment;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.bean.VideoUploadInfo;
import com.dorvania.db.SdCardDbManager;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.activity.album.VideoPlayActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.service.UploadShareService;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * @Description:视频管理fragment
 */
public class VideoFragment extends BaseTitleBarFragment implements
		PlatformActionListener, ShareContentCustomizeCallback {
	
	private static final int MENU_SHARE = 0;
	private static final int MENU_DELETE = 1;
	/**
	 * Fixed file name under the temp folder, so each share overwrites the thumbnail written by the
	 * previous one.
	 */
	protected static final String TEMP_FILE_NAME = "tmep.jpg";
	private ListView mListView;
	private VideoAdapter mAdapter;
	private List<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
	/**
	 * Filled from AntsApplication.myDeviceList in getAllVideos, keyed by UID, so each video folder
	 * name can be matched to its device.
	 */
	private Map<String, DeviceInfo> deviceMap = new HashMap<String, DeviceInfo>();
	private Map<String, VideoUploadInfo> videoUploadInfoMap = new HashMap<String, VideoUploadInfo>();
	private SdCardDbManager dbManager;
	/**
	 * Database id to VideoInfo, filled only by doUploadToYouku, so onVideoUploadMessage can find
	 * the row an event belongs to.
	 */
	private Map<Long, VideoInfo> uploadVideoMap = new HashMap<Long, VideoInfo>();
	private ViewGroup mRootView;
	
	private MyProgressBar mProgressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbManager = new SdCardDbManager(getActivity());
		// Registers for bus events such as onVideoUploadMessage; onDestroy unregisters, keeping
		// the two calls paired.
		AntsApplication.bus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.video_list, null);
		mRootView = (ViewGroup) v;
		mProgressBar = new MyProgressBar(getActivity(), mRootView);
		mListView = (ListView) v.findViewById(R.id.list);
		// The adapter holds the same list object as mVideoInfos, so the clear and addAll in
		// loadDataTask and the removals elsewhere show once notifyDataSetChanged is called.
		mAdapter = new VideoAdapter(getActivity(), mVideoInfos);
		mListView.setAdapter(mAdapter);
		
		return v;
	}
	/**
	 * Keeps the scan and token request from running again when the view is rebuilt; this also
	 * matters because loadDataTask is one AsyncTask instance, and AsyncTask allows execute only
	 * once.
	 */
	private boolean mDataLoaded = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menu_video);
		setUpLeftBackButton();
		// With no usable SD card nothing is loaded and mDataLoaded stays false, so a later
		// onActivityCreated tries again.
		if(!getHelper().isSDCardValid()) {
			getHelper().showMessage(R.string.sdcard_not_mounted);
		}else if (!mDataLoaded) {
			loadDataTask.execute();
			getYoukuToken();
			mDataLoaded = true;
		}
	}

	public void getYoukuToken() {
		HttpClient client = new HttpClient();
		client.getYoukuToken(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				try {
					// Keeps the text after the first colon and up to the next one, then drops its
					// last character: for "a:bc;" the token is "bc". A reply with no colon, or one
					// with nothing after it, throws; the exception is caught below and the stored
					// token is left unchanged.
					String token = response.split(":")[1];
					token = token.substring(0, token.length() - 1);
					UserManager.getInstance().getYoukuToken()
							.setAccess_token(token);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Group id is MENU_SHARE (0) and item id is MENU_DELETE (1), so selecting this one entry
		// reaches the MENU_DELETE branch below.
		menu.add(MENU_SHARE, MENU_DELETE, 1, getString(R.string.menu_delete));
		menu.setHeaderTitle(R.string.title_operation);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = menuInfo.position;
		VideoInfo imageInfo = mVideoInfos.get(pos);
		switch (item.getItemId()) {
		case MENU_SHARE:
			VideoInfo videoInfo = mVideoInfos.get(pos);
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			intent.putExtra("filePath", videoInfo.path);
			startActivity(intent);
			break;
		// Removes the row even when the file delete fails, unlike removeVideo, which drops the row
		// only after a successful delete.
		case MENU_DELETE:
			File file = new File(imageInfo.path);
			file.delete();
			mVideoInfos.remove(pos);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	protected void sortVideos(List<VideoInfo> vedios) {
		// Sets the system property before Collections.sort runs, so the sort starts with it
		// already in place.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(vedios, new ImageInfoComparator());
	}
	
	private ArrayList<VideoInfo> getAllVideos() {
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
		// Rebuilt from the current device list on each scan; later entries with the same UID
		// overwrite earlier ones.
		for (DeviceInfo deviceInfo : AntsApplication.myDeviceList) {
			deviceMap.put(deviceInfo.UID, deviceInfo);
		}
		
		if (getHelper().isSDCardValid()) {
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.ants/home/video/");
			if (dir.exists()) {
				String[] list = dir.list();

				// Each subfolder name is taken as a device UID; a folder with no matching device
				// still yields videos, with device left null.
				for (String deviceUid : list) {
					DeviceInfo deviceInfo = deviceMap.get(deviceUid);
					videos.addAll(getDeviceVideos(dir, deviceUid, deviceInfo));
				}
			}
		}
		return videos;
	}

	private ArrayList<VideoInfo> getDeviceVideos(File dir, String deviceUid,DeviceInfo deviceInfo) {
		ArrayList<VideoInfo> devVideos = new ArrayList<VideoInfo>();
		File deviceDir = new File(dir.getAbsolutePath() + "/" + deviceUid);
		if (deviceDir.exists()) {
			File[] list = deviceDir.listFiles();
			if (list != null) {
				for (File file : list) {
					VideoInfo fileInfo = new VideoInfo();
					fileInfo.name = file.getName();
					fileInfo.path = file.getAbsolutePath();
					fileInfo.uri = "video://" + fileInfo.path;
					fileInfo.lastModifed = file.lastModified();
					fileInfo.device = deviceInfo;
					devVideos.add(fileInfo);
				}
			}
		}
		return devVideos;
	}
	
	public void checkAndUploadVideo(final VideoInfo video){
		NetworkInfo wifi = ((ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// On a connected Wi-Fi network the title dialog opens directly; on any other network a
		// confirmation dialog comes first and leads to the same uploadVideo call.
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
			uploadVideo(video);
		}else{
			getHelper().showCustomDialog(getFragmentManager(), null, getString(R.string.upload_not_in_wifi_env), new CustomDialogCallback(){
				@Override
				public void onPositiveButtonClicked(int requestCode) {
					uploadVideo(video);
				}
			});
		}
	}
	
	public void uploadVideo(final VideoInfo video){
		VideoUploadFragment.show(getActivity(), getString(R.string.upload_to_youku), new VideoUploadFragment.VideoUploadDialogCallback(){
			@Override
			public void onPositiveButtonClicked(String title, String description) {
				// An empty title only shows a message; the dialog callback ends without uploading.
				if (TextUtils.isEmpty(title)) {
					getHelper().showMessage(R.string.upload_title_cant_be_empty);
				}else{
					doUploadToYouku(video, title, description);
				}
			}
		});
	}
	
	public void doShowVideo(VideoInfo video){
		Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
		intent.putExtra("videoInfo", video.path);
		startActivity(intent);
	}
	
	/**
	 * Sends the service the same record with start false so it stops that upload, then clears the
	 * record from the map and the row so the progress area hides on the next bind.
	 */
	public void doCloseUpload(VideoInfo video){
		if (video.videoUploadInfo != null) {
			Intent uploadIntent = new Intent(getActivity(),UploadShareService.class);
			uploadIntent.putExtra("videoUploadInfo", video.videoUploadInfo);
			uploadIntent.putExtra("start", false);
			getActivity().startService(uploadIntent);
			videoUploadInfoMap.remove(video.videoUploadInfo.getVideoUri());
			video.videoUploadInfo = null;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void doReUpload(VideoInfo video){
		// Retry applies only to a failed upload and reuses the title and description stored in its
		// record.
		if (video.videoUploadInfo != null && video.videoUploadInfo.isError()) {
			doUploadToYouku(video, video.videoUploadInfo.getTitle(), video.videoUploadInfo.getDescription());
		}
	}
	
	public void shareVideo(final VideoInfo video) {
		String youkuUrl = null;
		VideoUploadInfo videoUploadInfo = videoUploadInfoMap.get(video.uri);
		if (videoUploadInfo != null) {
			youkuUrl = videoUploadInfo.getYoukuUrl();
		}
		// Only a video whose record carries a Youku URL, which is set once its upload has
		// finished, can be shared.
		if (youkuUrl == null) {
			getHelper().showMessage(R.string.hint_video_unpublish);
		} else {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					mProgressBar.show();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					// A null thumbnail makes compress throw; the catch turns that into false, so
					// the share still goes ahead, with no image.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							video.path, 1);
					File dir = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/.ants/home/temp/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream os = null;
					try {
						os = new FileOutputStream(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/.ants/home/temp/"
										+ TEMP_FILE_NAME);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						// Closed here on success; the finally block closes it again on every path,
						// and any error from that second close is ignored.
						os.close();
						bitmap.recycle();
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (os != null) {
							try {
								os.close();
							} catch (Exception e) {
							}
						}
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean ok) {
					mProgressBar.dismiss();
					String imagePath = null;
					// imagePath stays null when the thumbnail failed, so the link is shared
					// without a picture.
					if (ok) {
						imagePath = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/.ants/home/temp/"
								+ TEMP_FILE_NAME;
					}
					getHelper().shareVideoUrl(videoUploadInfo.getYoukuUrl(),
							imagePath, VideoFragment.this, VideoFragment.this);
				}
			}.execute();
		}
	}
	
	@Subscribe
	public void onVideoUploadMessage(VideoUploadInfo videoUploadInfo) {
		// Events for uploads not started from this fragment instance find no entry and only
		// trigger a list refresh.
		VideoInfo video = uploadVideoMap.get(videoUploadInfo.getVideoId());
		if (video != null) {
			video.videoUploadInfo = videoUploadInfo;
			video.hasUploaded = videoUploadInfo.isFinished();
			videoUploadInfoMap.put(video.uri, videoUploadInfo);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	protected void doUploadToYouku(VideoInfo video, String title,
			String description) {
		// -1 means the uri has no database row yet; a new row is added, and that row id becomes
		// the upload's id. For a uri already stored, the existing id is reused and the old title
		// is not updated.
		long id = dbManager.getVideoInfoId(video.uri);
		if (id == -1) {
			 id = dbManager.addVideoInfo(video.uri, title,description);
		}
		video.id = id;
		VideoUploadInfo videoUploadInfo = new VideoUploadInfo();
		videoUploadInfo.setVideoId(video.id);
		videoUploadInfo.setTitle(title);
		videoUploadInfo.setDescription(description);
		videoUploadInfo.setVideoPath(video.path);
		videoUploadInfo.setVideoUri(video.uri);
		// Cleared so that a retried upload starts from a clean, non-error state.
		videoUploadInfo.setError(false);

		Intent uploadIntent = new Intent(getActivity(), UploadShareService.class);
		uploadIntent.putExtra("videoUploadInfo", videoUploadInfo);
		uploadIntent.putExtra("start", true);
		// Registered before the service starts so that the first progress event can find this row.
		uploadVideoMap.put(id, video);
		video.videoUploadInfo = videoUploadInfo;
		getActivity().startService(uploadIntent);
		mAdapter.notifyDataSetChanged();
	}

	private void removeVideo(final VideoInfo video) {
		getHelper().showCustomDialog(getFragmentManager(), null, getString(R.string.sure_to_delete_video), new CustomDialogCallback(){
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				File file = new File(video.path);
				// The row is removed only if the file was actually deleted.
				if (file.delete()) {
					mVideoInfos.remove(video);
					mAdapter.notifyDataSetChanged();
				}
			}});
		
}
	private class ImageInfoComparator implements Comparator<VideoInfo> {
		@Override
		public int compare(VideoInfo lhs, VideoInfo rhs) {
			// Orders by lastModifed, newest first, with nulls last. For lhs = 1000 and rhs = 2000
			// the difference is 1000, so the result is 1 and lhs goes after rhs. The difference is
			// reduced to 1 or -1 so it fits in an int.
			if (rhs != null || lhs != null) {
				if (rhs == null) {
					return -1;
				} else if (lhs == null) {
					return 1;
				} else {
					long result = rhs.lastModifed - lhs.lastModifed;
					if (result != 0)
						return result > 0 ? 1 : -1;
				}
			}
			return 0;
		}
	}

	private class VideoInfo{
		public String uri;
		public String name;
		public String path;
		public long lastModifed;
		public DeviceInfo device;
		/**
		 * Database row id, set by doUploadToYouku and used as the key in uploadVideoMap.
		 */
		public long id;
		/**
		 * Recomputed in getView from whether the record has a Youku URL, so values set elsewhere
		 * last only until the next bind.
		 */
		public boolean hasUploaded;
		public VideoUploadInfo videoUploadInfo;
	}
	
	private class VideoAdapter extends BaseAdapter implements View.OnClickListener {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private List<VideoInfo> videoInfos;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options;

		public VideoAdapter(Context context, List<VideoInfo> videoInfos) {
			super();
			this.context = context;
			this.videoInfos = videoInfos;
			// The camera placeholder is shown while a thumbnail loads, for an empty uri and when
			// loading fails; loaded bitmaps are kept in memory.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.camera_thumbnail)
					.showImageForEmptyUri(R.drawable.camera_thumbnail)
					.showImageOnFail(R.drawable.camera_thumbnail).cacheInMemory()
					.build();
		}

		@Override
		public int getCount() {
			return videoInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return videoInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoInfo videoInfo = videoInfos.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item,null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.cameraListItemThumbnail);
				holder.buttonUpload = convertView.findViewById(R.id.button_upload);
				holder.buttonDelete = convertView.findViewById(R.id.button_delete);
				holder.buttonShare = convertView.findViewById(R.id.button_share);
				holder.buttonEdit = convertView.findViewById(R.id.button_edit);
				holder.ivHasupload = (ImageView) convertView.findViewById(R.id.imageview_hasupload);
				holder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.layoutProgress = (LinearLayout) convertView.findViewById(R.id.layoutProgress);
				holder.ivUploadClose = (ImageView) convertView.findViewById(R.id.ivUploadClose);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each clickable view carries its row's VideoInfo so the shared onClick can tell which
			// video was tapped, even after the view is recycled for another row.
			holder.buttonEdit.setTag(videoInfo);
			holder.buttonDelete.setTag(videoInfo);
			holder.buttonUpload.setTag(videoInfo);
			holder.buttonShare.setTag(videoInfo);
			holder.ivUploadClose.setTag(videoInfo);
			holder.imageView.setTag(videoInfo);
			holder.buttonUpload.setOnClickListener(this);
			holder.buttonShare.setOnClickListener(this);
			holder.buttonDelete.setOnClickListener(this);
			holder.buttonEdit.setOnClickListener(this);
			holder.ivUploadClose.setOnClickListener(this);
			holder.imageView.setOnClickListener(this);
			
			String youkuUrl = null;
			if (videoUploadInfoMap != null) {
				// The map is the source for the record on every bind; whatever it returns, null
				// included, replaces the row's own field.
				videoInfo.videoUploadInfo = videoUploadInfoMap.get(videoInfo.uri);
				if (videoInfo.videoUploadInfo != null) {
					youkuUrl = videoInfo.videoUploadInfo.getYoukuUrl();
				}
			}
			videoInfo.hasUploaded = youkuUrl != null;
			if (videoInfo.hasUploaded) {
				holder.ivHasupload.setVisibility(View.VISIBLE);
				holder.buttonUpload.setEnabled(false);
			}else{
				holder.ivHasupload.setVisibility(View.INVISIBLE);
				holder.buttonUpload.setEnabled(true);
			}
			
			if (videoInfo.videoUploadInfo != null) {
				holder.layoutProgress.setVisibility(View.VISIBLE);
				int progress = videoInfo.videoUploadInfo.getProgress();
				holder.ivUploadClose.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// A failed upload shows red text with the service's message or a default one,
				// hides the bar and close button, and makes the progress area tappable to retry.
				if (videoInfo.videoUploadInfo.isError()) {
					holder.tvProgress.setTextColor(getResources().getColor(R.color.upload_failed_text_color));
					if (videoInfo.videoUploadInfo.getErrorMsg() != null) {
						holder.tvProgress.setText(videoInfo.videoUploadInfo.getErrorMsg());
					} else {
						holder.tvProgress.setText(R.string.failed_to_upload);
					}
					holder.progressBar.setVisibility(View.GONE);
					holder.layoutProgress.setTag(videoInfo);
					holder.layoutProgress.setOnClickListener(this);
					holder.ivUploadClose.setVisibility(View.GONE);
				}else{
					// The listener is cleared because a recycled view may still hold the retry
					// listener from a failed row.
					holder.layoutProgress.setOnClickListener(null);
					// Below 100 the text shows the uploading label with the percent, for example
					// 42 gives the label followed by "42%". At 100 or more the whole progress area
					// is hidden.
					if (progress < 100) {
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.tvProgress.setTextColor(getResources().getColor(android.R.color.white));
						holder.tvProgress.setText(getString(R.string.text_uploading)+progress+"%");
						holder.progressBar.setProgress(progress);
					}else{
						holder.progressBar.setProgress(100);
						holder.progressBar.setVisibility(View.GONE);
						holder.layoutProgress.setVisibility(View.GONE);
						holder.tvProgress.setText(R.string.text_upload_finished);
						holder.ivUploadClose.setVisibility(View.GONE);
						
					}
				}
			}else{
				holder.layoutProgress.setVisibility(View.GONE);
			}
			imageLoader.displayImage(videoInfo.uri, holder.imageView, options, animateFirstListener);
			return convertView;
		}
		
		class ViewHolder {
			public ImageView imageView;
			public View buttonUpload;
			public View buttonDelete;
			public View buttonShare;
			public View buttonEdit;
			public ImageView ivHasupload;
			public TextView tvProgress;
			public ProgressBar progressBar;
			public LinearLayout layoutProgress;
			public ImageView ivUploadClose;
		}

		@Override
		public void onClick(final View v) {
			final VideoInfo video = (VideoInfo) v.getTag();
			switch (v.getId()) {
			case R.id.cameraListItemThumbnail:
				doShowVideo(video);
				break;
			case R.id.layoutProgress:
				doReUpload(video);
				break;
			case R.id.ivUploadClose:
				doCloseUpload(video);
				break;
			case R.id.button_upload:
				checkAndUploadVideo(video);
				break;
			case R.id.button_delete:
				removeVideo(video);
				break;
			case R.id.button_share:
				shareVideo(video);
				break;

			default:
				break;
			}
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener and every adapter across
		 * image loader threads. A uri gets the fade-in only the first time it finishes loading; it
		 * is appended on each completion.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
				}else{
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}
	
	private AsyncTask<Void, Void, ArrayList<VideoInfo>> loadDataTask = new AsyncTask<Void, Void, ArrayList<VideoInfo>>() {

		// A separate progress bar that hides the fragment's field inside this task, so the share
		// flow's bar is not affected.
		MyProgressBar mProgressBar = null;
		
		@Override
		protected void onPreExecute() {
			mProgressBar = new MyProgressBar(getActivity(), mRootView);
			mProgressBar.show();
		}

		@Override
		protected ArrayList<VideoInfo> doInBackground(Void... params) {
			ArrayList<VideoInfo> vedios = getAllVideos();
			sortVideos(vedios);
			videoUploadInfoMap = dbManager.getAllVideoInfo();
			return vedios;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoInfo> videos) {
			mProgressBar.dismiss();
			// The shown list is changed only here on the UI thread, where contents are swapped in
			// place so the adapter's reference stays valid.
			if (videos != null) {
				mVideoInfos.clear();
				mVideoInfos.addAll(videos);
				mAdapter.notifyDataSetChanged();
			}
		}

	};
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AntsApplication.bus.unregister(this);
		// Any exception from stopping the share SDK is swallowed so the fragment still finishes
		// tearing down.
		try {
			ShareSDK.stopSDK(getActivity());
		} catch (Exception e) {
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Share callbacks may arrive off the UI thread, so the progress bar is handled on it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
			}
		});
	}

	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> result) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
				// The success message is shown only for the listed platform ids; for the others
				// the bar is still dismissed.
				if (platform.getId() == 1 || platform.getId() == 2
						|| platform.getId() == 3 || platform.getId() == 9
						|| platform.getId() == 8)
					getHelper().showMessage(R.string.share_success);
			}
		});
	}

	@Override
	public void onError(final Platform platform, int action, Throwable throwable) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
				// As in onComplete, only the listed platform ids show the failure message.
				if (platform.getId() == 1 || platform.getId() == 2
						|| platform.getId() == 3 || platform.getId() == 9
						|| platform.getId() == 8)
					getHelper().showMessage(R.string.share_faild);
			}
		});
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// The progress bar is shown only for ids 1, 2 and 3; it is later dismissed by onComplete,
		// onError or onCancel.
		if (platform.getId() == 1 || platform.getId() == 2
				|| platform.getId() == 3) {
			mProgressBar.show();
		}
	}
	
}
