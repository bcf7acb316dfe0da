/*
 * Gives one shared object for native audio work: init passes the channel, bit width and sample
 * rate, then playback track and recording sessions are started, fed and stopped through native
 * calls whose int results are returned unchanged, and audio handed to onAudioCallBack goes to one
 * listener.
 */
package glnk.media;

public class AudioProcessByJni {
	private String TAG = "AudioProcessByJni";
	
	private static AudioProcessByJni mInstance = null;
	
	private AudioProcessByJni(){};
	
	public static AudioProcessByJni getInstance(){
		// Creates the instance on the first call; later calls return that same object.
		if(mInstance == null){
			mInstance = new AudioProcessByJni();
		}
		return mInstance;
	}
	
	private AudioProcessByJniListener mAudioProcessByJniListener = null;
	
	public void setAudioProcessByJniListener(AudioProcessByJniListener listener) {
		// A new listener replaces the previous one, and null stops delivery.
		mAudioProcessByJniListener = listener;
	}
	
	private void onAudioCallBack(byte[] buffer){
		// Buffers that arrive while no listener is set are dropped.
		if(mAudioProcessByJniListener != null){
			mAudioProcessByJniListener.onAudioCallBack(buffer);
		}
	}

	public int startTrack(){
		return native_startTrack();
	}
	
	public int pushAudio(byte[] buffer){
		return native_pushAudio(buffer);
	}
	
	public int stopTrack(){
		return native_stopTrack();
	}
	
	public int startRecord(){
		return native_startRecord();
	}
	
	public int stopRecord(){
		return native_stopRecord();
	}
	
	public int init(int channel,int bitwidth,int samplerate){
		return native_init(channel, bitwidth, samplerate);
	}
	
	public int release(){
		return native_release();
	}
	
	private native int native_startTrack();
	private native int native_pushAudio(byte[] buffer);
	private native int native_stopTrack();
	private native int native_startRecord();
	private native int native_stopRecord();
	private native int native_init(int channel,int bitwidth,int samplerate);
	private native int native_release();
}
