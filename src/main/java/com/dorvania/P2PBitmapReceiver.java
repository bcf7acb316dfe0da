/*
 * Fills thumbnail ImageViews for recorded events one at a time, either from a static cache of
 * soft-referenced bitmaps or by asking the camera to play back a channel. displayBitmap shows a
 * cached bitmap or queues the view, tagged with its event time, for the DisplayThread. That thread
 * serves the head of the queue and blocks on FINISHED. It is released when the handler receives a
 * bitmap for that view, when a playback reply ends the wait, or when the 30-second mStopRunnable
 * gives up. Control messages from receiveIOCtrlData are replayed on the handler's thread, so view
 * updates and camera start/stop calls happen there.
 */
package com.dorvania;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.dorvania.yicamera.util.DateUtil;
import com.dorvania.yicamera.R;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class P2PBitmapReceiver implements IRegisterIOTCListener{

	private static final String TAG = "P2PBitmapReceiver";
	/**
	 * Static, so every receiver shares these cached thumbnails. Keys are the camera UID followed
	 * by the event time in milliseconds. Soft references let the bitmaps be reclaimed under memory
	 * pressure, so a lookup can still miss.
	 */
	private static Map<String,SoftReference<Bitmap>> bitmapMaps = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * The display thread waits on this monitor, and each notify lets it move on to the next queued
	 * view.
	 */
	private Object FINISHED = new Object();
	protected static final int RECEVIER_BITMAP_MESSAGE = 9999;
	
	private MyCamera camera;
	/**
	 * Views waiting for a frame. Only the head is being served, and it leaves the queue only when
	 * its bitmap arrives or the stop timeout fires.
	 */
	private Queue<ImageView> imageViews = new LinkedBlockingQueue<ImageView>();
	private DisplayThread mDisplayThread;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message type 795 carries two little-endian ints: a file type at offset 0 and a
			// channel at offset 4.
			if(msg.what == 795){
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("data");
				int sFileType = Packet.byteArrayToInt_Little(data, 0);
				int sChannel = Packet.byteArrayToInt_Little(data, 0+4) ;
				switch(sFileType){
					// Type 1 breaks to the notify below, ending the wait at once.
					case 1:
						break;
					case 16:
						
						// A channel from 0 to 31 is opened and shown, and the method returns
						// without notifying, so the wait lasts until a bitmap or the timeout. An
						// out-of-range channel falls through to the notify and releases the wait.
						if (sChannel >= 0 && sChannel <= 31) {
							mPlaybackChannel = sChannel;
							if(camera != null){
								camera.start(mPlaybackChannel, camera.getAccount(), camera.getPassword());
								camera.startShow(mPlaybackChannel);
							}
							return;
						}
						
						break;
					// Any other file type is ignored and leaves the display thread waiting.
					default:
						return ;
				}
				synchronized (FINISHED) {  
                    FINISHED.notify(); 
                } 
			}else if(msg.what == RECEVIER_BITMAP_MESSAGE){
				Bitmap bitmap = (Bitmap) msg.obj;
				// The bitmap is for the head view. Its tag, set in displayBitmap, gives the event
				// time used to rebuild the cache key.
				ImageView iv = imageViews.peek();
				if(iv != null){
					AVIOCTRLDEFs.STimeDay evtTime = (AVIOCTRLDEFs.STimeDay)iv.getTag();
					String key = new StringBuilder(String.valueOf(camera.getUID())).append(evtTime.getTimeInMillis()).toString();
					// A null or recycled bitmap changes nothing, and the head stays queued until
					// the stop timeout.
					if (bitmap != null && !bitmap.isRecycled()) {
						// Cancels the pending timeout so it cannot stop the channel or drop the
						// next view.
						handler.removeCallbacks(mStopRunnable);
						bitmapMaps.put(key, new SoftReference<Bitmap>(bitmap));
						iv.setImageBitmap(bitmap);
						if(camera != null){
							if(mPlaybackChannel >= 0){
								camera.stopShow(mPlaybackChannel);
								camera.stop(mPlaybackChannel);
							}
						}
						// The view is dequeued only after it is filled, then the display thread is
						// released.
						imageViews.poll();
						synchronized (FINISHED) {  
							FINISHED.notify(); 
						}
					}
				}
			}
		}
	};
	/**
	 * Timeout path, posted 30 seconds after the display thread starts waiting. It stops the
	 * playback channel, drops the head view with its placeholder still shown, and wakes the
	 * thread.
	 */
	Runnable mStopRunnable = new Runnable() {
		
		@Override
		public void run() {
			camera.stopShow(mPlaybackChannel);
			camera.stop(mPlaybackChannel);
			imageViews.poll();
			synchronized (FINISHED) {  
				FINISHED.notify(); 
			}
		}
	};
	/**
	 * Set by the last valid playback reply; it is 0 before any reply.
	 */
	private int mPlaybackChannel;
	
	public P2PBitmapReceiver(MyCamera camera){
		this.camera = camera;
		// Registration routes the camera's callbacks, including receiveIOCtrlData, into this
		// object.
		this.camera.registerIOTCListener(this);
	}
	/**
	 * 根据key从缓存中找到相应的缩略图,如果没有则调度后台线程，从服务端对应的视频中抓取一帧
	 * @param evtTime
	 * @param iv
	 */
	public void displayBitmap(AVIOCTRLDEFs.STimeDay evtTime,ImageView iv){
		final String key = new StringBuilder(String.valueOf(camera.getUID())).append(evtTime.getTimeInMillis()).toString();
		SoftReference<Bitmap> softRef = bitmapMaps.get(key);
		Log.d(TAG, "key = "+key);
		Log.d(TAG, "date = " +DateUtil.formatToNormalStyle(evtTime.getTimeInMillis()));
		Log.d(TAG, "bitmapMaps size = " + bitmapMaps.size());
		for(String kkey:bitmapMaps.keySet()){
			Log.d(TAG, "bitmap key = " + kkey);
		}
		if(softRef!=null){
			Bitmap bitmap = softRef.get();
			if(bitmap != null && !bitmap.isRecycled()){
				iv.setImageBitmap(bitmap);
				return;
			}
		}
		// On a miss, shows the placeholder and tags the view with its event time; the handler
		// reads that tag when the frame arrives to build the cache key.
		iv.setImageResource(R.drawable.camera_thumbnail);
		iv.setTag(evtTime);
		imageViews.add(iv);
		startBitmapDisplayThread();
	}
	
	/**
	 * At most one display thread runs at a time; after stopBitmapDisplayThread the next call
	 * starts a new one.
	 */
	public void startBitmapDisplayThread(){
		if(mDisplayThread == null){
			mDisplayThread = new DisplayThread();
			mDisplayThread.start();
		}
	}
	public void stopBitmapDisplayThread(){
		if(mDisplayThread!=null){
			// The interrupt ends the thread from its wait or sleep. Clearing the field lets
			// startBitmapDisplayThread create a new one.
			mDisplayThread.interrupt();
			mDisplayThread = null;
		}
	}
	class DisplayThread extends Thread { 

        @Override
        public void run() { 
        	// An interrupt prints the stack trace and ends this thread.
        	while(true){
        		boolean isEmpty = imageViews.isEmpty();
        		if(!isEmpty){
        			ImageView peek = imageViews.peek();
        			AVIOCTRLDEFs.STimeDay evtTime = (AVIOCTRLDEFs.STimeDay) peek.getTag();
        			Log.d("evtTime", DateUtil.formatToNormalStyle(evtTime.getTimeInMillis()));
        			// Re-arms the 30-second timeout for this view, replacing any earlier one,
        			// before blocking.
        			handler.removeCallbacks(mStopRunnable);
        			handler.postDelayed(mStopRunnable, 30000);
        			synchronized (FINISHED) {  
        				try {  
        					// Blocks until a bitmap, an ending playback reply or the timeout calls
        					// notify; the loop then serves the new head.
        					FINISHED.wait();  
        				} catch (InterruptedException e) {  
        					e.printStackTrace();  
        					return;
        				}  
        			}  
        		}else{
        			try {
        				// With an empty queue, checks again after one second.
        				Thread.sleep(1000);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        				return;
        			}
        		}
        	}
        } 

    } 

	@Override
	public void receiveChannelInfo(int sessionChannel, int resultCode) { }

	@Override
	public void receiveSessionInfo(int resultCode) { }

	@Override
	public void receiveIOCtrlData(int sessionChannel, int avIOCtrlMsgType,byte[] data) {
		if(camera == this.camera){
			// Forwards the control message with its type as what, so parsing and camera calls run
			// on the handler's thread.
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel",sessionChannel);
			bundle.putByteArray("data",data);
			Message message = Message.obtain();
			message.what = avIOCtrlMsgType;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	@Override
	public void receiveErrorState(int state, int code) {
		
	}

	@Override
	public void receiveVideoFrameData(int channel, AVFrame videoFrame) {

    }

	@Override
	public void receiveAudioFrameData(int channel, AVFrame na) {

    }

	@Override
	public void receiveSpeakEnableInfo(int resultCode) {

    }

	@Override
	public void receiveConnectingProgress(int progress) {

    }

	@Override
	public void receiveStartPlay(int resultCode) {

    }

}
