/*
 * Wraps an Android AudioRecord and AudioTrack pair with an echo canceller for full-duplex 16-bit
 * audio. initEngine must succeed first: it fixes the chunk size, builds both devices and sets
 * running. start3 then launches a capture thread and a playback thread, and close2 stops both
 * before releasing the devices. Callers queue speaker audio with writePlayback; the playback
 * thread plays it chunk by chunk and copies each chunk into farEndBuffer, which the capture thread
 * pairs with each microphone chunk for the canceller before queuing that chunk for readCapture.
 * Static helpers halve or double the rate of 16-bit sample streams.
 */
package jni;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class AudioEngine
{ //[{[{[[{[{[{[{[{[{[{[{[{[录音播放回音消除封装{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{

	//[begin][成员变量]==============================================================================
	final String logTag=getClass().getSimpleName() ;
	Activity    activity=null ;
    AudioTrack	track=null ;
	AudioRecord	record=null ;
    EchoCanceller echoCanceller =new EchoCanceller();
    Thread captureThread=null ;
    Thread playbackThread=null ;
    /**
     * Cleared by close2 to end both worker loops and the wait in readCapture.
     */
    volatile boolean	running=false ;
	volatile boolean	playing=false ;
    /**
     * One-shot request; the capture thread clears it and restarts the canceller after its current
     * chunk.
     */
    volatile boolean restartAecFlag=false ;
	/**
	 * Set after the playback thread's first track write; until then the capture thread skips echo
	 * cancellation, as there is no far-end audio to pair with.
	 */
	volatile boolean trackWritten=false ;
	int	delayBytes=Integer.MAX_VALUE ;
	public	int	sampleRate=8000 ;
	int	channelMode=1;
	/**
	 * Bytes per chunk; initEngine raises it to at least 1024, and every worker read, write and
	 * canceller call moves exactly this many.
	 */
	int	onceRunMinByteLen= EchoCanceller.minRunBytes() ;
	/**
	 * Filled by writePlayback, drained by the playback thread.
	 */
	ByteRingBuffer2 playBuffer=new ByteRingBuffer2() ;
	/**
	 * Filled by the capture thread, drained by readCapture.
	 */
	ByteRingBuffer2 micBuffer=new ByteRingBuffer2() ;
	/**
	 * Copies of each chunk sent to the track, read back by the capture thread as the canceller's
	 * reference.
	 */
	ByteRingBuffer2	farEndBuffer=new ByteRingBuffer2() ;
	int aecGrade=4;
	//[end][成员变量]===========================================
	
	
	
	//[begin][构造函数/析构函数]==================================================================
	public AudioEngine() { super() ; }//:~ ////////////////////
	public AudioEngine(Activity act)
	{
		super() ;
		activity=act ;
	}//:~//////////////////////////
	@Override protected void finalize(){ try{this.close2();super.finalize();}catch(Throwable e){e.printStackTrace() ;} }//:~
	//[end][构造函数/析构函数]==============================================================
	
	
	
	//[begin][类方法]======================================================================
	//ToDo:下抽取，分割采样[划分，切割采样][取出，提取，抽出，采出]
	public static int decimateInto(byte[] _16Kdata,int _16KiOffset,int _16KiLen,byte[] _8Kdata,int _8KiOffset,int _8KiLen)throws Exception{
		// Halves the rate by copying every other two-byte sample: 8 bytes holding s0..s3 yield s0
		// and s2 as 4 bytes at _8KiOffset, and the return is 4. Every check throws before any byte
		// is written.
		if(_16Kdata==null||_8Kdata==null){throw new Exception("_16Kdata==null||_8Kdata==null") ;}
		if(_16KiOffset<0||_8KiOffset<0){throw new Exception("_16KiOffset<0||_8KiOffset<0") ;}
		if(_16KiLen<=0||_8KiLen<=0){throw new Exception("_16KiLen<=0||_8KiLen<=0") ;}
		if((_16KiLen%2)==1){throw new Exception("_16KiLen%2==1") ;}
		if(_8KiLen<(_16KiLen/2)){throw new Exception("_8KiLen<(_16KiLen/2)") ;}
		if((_16KiOffset+_16KiLen)>_16Kdata.length){throw new Exception("(_16KiOffset+_16KiLen)>_16Kdata.length") ;}
		if((_8KiOffset+_8KiLen)>_8Kdata.length){throw new Exception("(_8KiOffset+_8KiLen)>_8Kdata.length") ;}
		int iSrcCurPos,iDstCurPos ;
		for(iSrcCurPos=0,iDstCurPos=0;iSrcCurPos<(_16KiLen/2);iSrcCurPos+=2,iDstCurPos++){
			_8Kdata[_8KiOffset+2*iDstCurPos]=_16Kdata[_16KiOffset+2*iSrcCurPos] ;
			_8Kdata[_8KiOffset+2*iDstCurPos+1]=_16Kdata[_16KiOffset+2*iSrcCurPos+1] ;
		}
		return _16KiLen/2 ;
	}//:~//////////////////////
	/**
	 * Same copy as decimateInto but into a new iLen/2-byte array; for iLen 8 it holds samples 0
	 * and 2.
	 */
	public static byte[] decimate(byte[] _16Kdata,int iOffset,int iLen)throws Exception{
		if(_16Kdata==null){throw new Exception("_16Kdata==null") ;}
		if(iOffset<0){throw new Exception("iOffset<0") ;}
		if(iLen<=0){throw new Exception("iLen<=0") ;}
		if((iLen%2)==1){throw new Exception("iLen%2==1") ;}
		if((iOffset+iLen)>_16Kdata.length){throw new Exception("(iOffset+iLen)>_16Kdata.length") ;}
		int iSrcCurPos,iDstCurPos ;
		byte[] _8Kdata=new byte[iLen/2] ;
		for(iSrcCurPos=0,iDstCurPos=0;iSrcCurPos<(iLen/2);iSrcCurPos+=2,iDstCurPos++){
			_8Kdata[2*iDstCurPos]=_16Kdata[iOffset+2*iSrcCurPos] ;
			_8Kdata[2*iDstCurPos+1]=_16Kdata[iOffset+2*iSrcCurPos+1] ;
		}
		return _8Kdata ;
	}//:~//////////////////
	//ToDo:上抽取，每个采样点重复两次
	public static int upsampleInto(byte[] _8Kdata,int _8KiOffset,int _8KiLen,byte[] _16Kdata,int _16KiOffset,int _16KiLen)throws Exception{
		// Doubles the rate by writing each two-byte sample twice in a row: samples A and B in 4
		// bytes become A A B B in 8 bytes, and the return is _8KiLen*2.
		if(_16Kdata==null||_8Kdata==null){throw new Exception("_16Kdata==null||_8Kdata==null") ;}
		if(_16KiOffset<0||_8KiOffset<0){throw new Exception("_16KiOffset<0||_8KiOffset<0") ;}
		if(_16KiLen<=0||_8KiLen<=0){throw new Exception("_16KiLen<=0||_8KiLen<=0") ;}
		if((_8KiLen%2)==1){throw new Exception("_8KiLen%2==1") ;}
		if(_16KiLen<(_8KiLen*2)){throw new Exception("_16KiLen<(_8KiLen*2)") ;}
		if((_16KiOffset+_16KiLen)>_16Kdata.length){throw new Exception("(_16KiOffset+_16KiLen)>_16Kdata.length") ;}
		if((_8KiOffset+_8KiLen)>_8Kdata.length){throw new Exception("(_8KiOffset+_8KiLen)>_8Kdata.length") ;}
		int iSrcCurPos,iDstCurPos ;
		for(iSrcCurPos=0,iDstCurPos=0;iSrcCurPos<(_8KiLen/2);iSrcCurPos++,iDstCurPos++){
			for(int i=0;i<2;i++){
				_16Kdata[_16KiOffset+4*iDstCurPos+2*i]=_8Kdata[_8KiOffset+2*iSrcCurPos] ;
				_16Kdata[_16KiOffset+4*iDstCurPos+1+2*i]=_8Kdata[_8KiOffset+2*iSrcCurPos+1] ;
			}
		}
		return _8KiLen*2 ;
	}//:~//////////////////////
	/**
	 * Allocating form of upsampleInto; _16Kdata is the input here and the result is iLen*2 bytes.
	 */
	public static byte[] upsample(byte[] _16Kdata,int iOffset,int iLen)throws Exception{
		if(_16Kdata==null){throw new Exception("_16Kdata==null") ;}
		if(iOffset<0){throw new Exception("iOffset<0") ;}
		if(iLen<=0){throw new Exception("iLen<=0") ;}
		if((iLen%2)==1){throw new Exception("iLen%2==1") ;}
		if((iOffset+iLen)>_16Kdata.length){throw new Exception("(iOffset+iLen)>_16Kdata.length") ;}
		int iSrcCurPos,iDstCurPos ;
		byte[] _8Kdata=new byte[iLen*2] ;
		for(iSrcCurPos=0,iDstCurPos=0;iSrcCurPos<(iLen/2);iSrcCurPos++,iDstCurPos++){
			for(int i=0;i<2;i++){
				_8Kdata[4*iDstCurPos+2*i]=_16Kdata[iOffset+2*iSrcCurPos] ;
				_8Kdata[4*iDstCurPos+1+2*i]=_16Kdata[iOffset+2*iSrcCurPos+1] ;
			}
		}
		return _8Kdata ;
	}//:~/////////
	//[end][类方法]==================================================================
	
	
	//[begin][语音管理方法{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{
	public int	init(int iSampleRate,int iChannelMode,int iTotalLen,int iPermissionTimeOut)	{return this.initEngine(iSampleRate,iChannelMode,iTotalLen,iPermissionTimeOut,5) ;}//:~
	//ToDo:初始化音频引擎
	public int	initEngine(int iSampleRate,int iChannelMode,int iTotalLen,int iPermissionTimeOut,int iAECGrade)
	{
		// Doubling stops at 1024 or more, e.g. 320 becomes 640 then 1280; it runs before the
		// running check but leaves an already large size alone.
		for(;onceRunMinByteLen<(1024);){onceRunMinByteLen*=2;}
		if(running){return -1 ;}
		int								   iRecordChannelConfig=0 ;
		int								   iTrackChannelConfig=0 ;
		// Only 1 (mono) and 2 (stereo) are accepted; anything else returns -2 before any device
		// exists.
		switch(iChannelMode){
			case 1:
				iRecordChannelConfig=AudioFormat.CHANNEL_IN_MONO ;
				iTrackChannelConfig=AudioFormat.CHANNEL_OUT_MONO ;
				break ;
			case 2:
				iRecordChannelConfig=AudioFormat.CHANNEL_IN_STEREO ;
				iTrackChannelConfig=AudioFormat.CHANNEL_OUT_STEREO ;
				break ;
			default:
				return -2 ;
		}
		Log.w(logTag,"OnceRunMinByteLen="+onceRunMinByteLen) ;
		int									iTrackSize=AudioTrack.getMinBufferSize(iSampleRate,iTrackChannelConfig,AudioFormat.ENCODING_PCM_16BIT) ;
		int									iRecordSize=AudioRecord.getMinBufferSize(iSampleRate,iRecordChannelConfig,AudioFormat.ENCODING_PCM_16BIT) ;
		Log.w(logTag,"iTrackSize="+iTrackSize+",iRecordSize="+iRecordSize) ;
		// Rounds the chunk size up to a whole multiple of each minimum buffer size: a 1280-byte
		// chunk over a 1000-byte minimum gives 2*1000 = 2000, over a 640-byte minimum exactly
		// 1280.
		iTrackSize=(((onceRunMinByteLen)/(iTrackSize))+(((onceRunMinByteLen)%(iTrackSize))>0?1:0))*iTrackSize ;
		iRecordSize=(((onceRunMinByteLen)/(iRecordSize))+(((onceRunMinByteLen)%(iRecordSize))>0?1:0))*iRecordSize ;
		Log.w(logTag,"iTrackSize="+iTrackSize+",iRecordSize="+iRecordSize) ;
		// Without iTotalLen, delayBytes is (iRecordSize/chunk + 1) whole chunks: a 2000-byte
		// buffer and 1280-byte chunk give (1+1)*1280 = 2560.
		if(iTotalLen<=0){
			delayBytes=(((iRecordSize)/(onceRunMinByteLen))+1)*onceRunMinByteLen ;
		}else{
			delayBytes=iTotalLen ;
		}
		//[begin][请求录音权限]
		String	                permissionList[]=new String[1] ;
		permissionList[0]=Manifest.permission.RECORD_AUDIO;
		if(activity!=null){
			if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(activity, permissionList, 1);
			}
			int                 iCountTime=0 ;
			// Polls every 100 ms on the calling thread until granted or the count passes
			// iPermissionTimeOut/100; a timeout of 1000 allows up to 12 sleeps. The loop ends
			// either way and the recorder state check below decides whether to go on.
			int					iRetryTime=iPermissionTimeOut/100 ;
			while(ActivityCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
				try{Thread.sleep(100);}catch(Exception e){}
				if(iCountTime>iRetryTime){break;}
				iCountTime++;
			}
		}
		//[end][请求录音权限]
		record=new AudioRecord( MediaRecorder.AudioSource.MIC, iSampleRate, iRecordChannelConfig, AudioFormat.ENCODING_PCM_16BIT,iRecordSize );
		// State 0 is AudioRecord.STATE_UNINITIALIZED; the recorder is released and running stays
		// false.
		if(record.getState()==0){
			if(activity!=null){ToastUtils.showToast(activity,"没有录音权限",Toast.LENGTH_SHORT);}
			record.release() ;
			record=null ;
			return -3 ;
		}
		track=new AudioTrack(AudioManager.STREAM_MUSIC,iSampleRate,iTrackChannelConfig,AudioFormat.ENCODING_PCM_16BIT,iTrackSize,AudioTrack.MODE_STREAM);
		// Both devices are released on a track failure, so a failed call leaves neither open.
		if(track.getState()==0){
			if(activity!=null){ToastUtils.showToast(activity,"音响初始化错误！",Toast.LENGTH_SHORT);}
			track.release() ;
			track=null ;
			record.release() ;
			record=null ;
			return -4 ;
		}
		sampleRate=iSampleRate ;
		channelMode=iChannelMode ;
		this.aecGrade=iAECGrade ;
		if(echoCanceller==null){echoCanceller=new EchoCanceller();}
		running=true ;
		Log.i(logTag,"m_iAECGrade="+this.aecGrade) ;
		return 0 ;
	}//:~/////////////////
	public	int setSpeakerphone(boolean on){
		if(activity==null){return -1 ;}
		((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on) ;
		return 0 ;
	}//:~//////
	/**
	 * Lets the canceller fill frameSize()+2 bytes and returns them, or null when fetchStatus
	 * returns non-zero.
	 */
	public byte[] readStatus(){
		byte[] status=new byte[EchoCanceller.frameSize()+2];
		for(int i=0;i<status.length;i++){status[i]=0;}
		if(echoCanceller.fetchStatus(status,0,status.length)!=0){return null;}
		return status;
	}//:~///////////
	/**
	 * Return codes: -1 not initialised, -2 a device missing, -3 recorder unusable, -4 already
	 * started. The track starts before the recorder, then both worker threads are launched;
	 * playing is set first so a second call gets -4.
	 */
	public	int start3()	{
		if(!running){return -1 ;}
		if(track==null||record==null){return -2 ;}
		if(record.getState()==0){
			if(activity!=null){ToastUtils.showToast(activity,"没有录音权限",Toast.LENGTH_SHORT);}
			return -3 ;
		}
		if(playing){return -4 ;}
		playing=true ;
		this.setSpeakerphone(true) ;
        track.play() ;
		record.startRecording() ;
		Runnable r=new CaptureTask() ;
		Thread  t=new Thread(r) ;
		t.start() ;
		captureThread=t ;
		r=new PlaybackTask() ;
		t=new Thread(r) ;
		t.start() ;
		playbackThread=t ;
		return 0 ;
	}//:~//////////////////
	public int setMicMute(boolean mute){
		if(activity==null){return -1 ;}
		((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(mute);
		return 0 ;
	}//:~/////////////////
	public int readProcessed(byte[] buf,int offset,int len){
		return echoCanceller.takeProcessed(buf,offset,len) ;
	}//:~//////////////////////////////////
	/**
	 * Swaps in a new buffer, dropping unread capture data; the capture thread reads the field on
	 * each write, so later chunks land in the new one.
	 */
	public void resetMicBuffer(){
		this.micBuffer=new ByteRingBuffer2() ;
	}//:~//////////////////////////////
	/**
	 * Clears the flags first so both worker loops end, then joins the threads before stopping and
	 * releasing the devices, so no worker is mid-call on a released one. Returns -1 when not
	 * running.
	 */
	public	int close2()	{
		if(!running){return -1 ;}
		running=false ;
		playing=false ;
		joinWorker(captureThread) ;
		joinWorker(playbackThread) ;
		captureThread=null ;
		playbackThread=null ;
        if(track!=null){
			//	同步卡
			for(int i=0;(track.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)&&(i<100);i++) ;
			track.stop();
            track.release();
			track=null ;
		}
        if(record!=null){
			record.stop();
            record.release();
			record=null ;
		}
		// The canceller is released and set to null here; initEngine creates a new one before the
		// engine is started again.
		if(echoCanceller!=null){
			echoCanceller.release() ;
			echoCanceller=null ;
		}
		Log.w(logTag,"close();") ;
		return 0 ;
	}//:~///////////////////
	/**
	 * A thread joining itself would wait forever, so the current thread is skipped; an interrupt
	 * restores the flag and stops the wait.
	 */
	private void joinWorker(Thread t){
		if(t==null||t==Thread.currentThread()){return ;}
		try{t.join();}catch(InterruptedException e){Thread.currentThread().interrupt();}
	}//:~///////////////////
	public int writePlayback(byte[] buf,int offset,int len){
		if(!running){return -1 ;}
		// (offset+len)<0 catches int overflow of the sum, e.g. offset 2 with len
		// Integer.MAX_VALUE, which would otherwise pass the length check.
		if(buf==null||offset<0||len<0||(offset+len)<0||(offset+len)>buf.length){return -2 ;}
		return playBuffer.write2(buf,offset,len) ;
	}//:~///////////////////////
	public int readCapture(byte[] buf,int offset,int len){
		if(!running){return -1 ;}
		if(buf==null||offset<0||len<0||(offset+len)<0||(offset+len)>buf.length){return -2 ;}
		// read2 moves nothing on failure, so each retry asks for the same bytes; the call blocks,
		// polling every 5 ms, until len bytes arrive or close2 clears running, which gives -3.
		if(micBuffer.read2(buf,offset,len)!=len){
			for(;running;){
				if(micBuffer.read2(buf,offset,len)==len){break;}
				try{Thread.sleep(5);}catch(Exception e){}
			}
			if(!running){return -3 ;}
		}
		return len ;
	}//:~////////////////
	
	//[end][语音管理方法}]}=======================================================================
	
	
	
	//[begin][内嵌类}]{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[
	//ToDo:录音线程
	protected class CaptureTask implements Runnable
	{
		/**
		 * Capture loop: one recorder chunk per pass, echo-cancelled against the matching far-end
		 * chunk once playback has begun, then queued in micBuffer. writeMic ignores the result of
		 * write2.
		 */
		protected	int	writeMic(byte[] data,int offset,int len){micBuffer.write2(data,offset,len) ;return 0 ;}//:~////
		protected	int	readFarEnd(byte[] buf,int offset,int len){return farEndBuffer.read2(buf,offset,len) ;}//:~///
		@Override
		public void run(){
			byte[] captureData=new byte[onceRunMinByteLen] ;
			byte[] farEndData=new byte[onceRunMinByteLen] ;
			int iRet;
			int iAecGrade=aecGrade ;
			echoCanceller.configure(sampleRate,channelMode,iAecGrade);
			Log.w(logTag,"m_iOnceRunMinByteLen="+onceRunMinByteLen) ;
			for(;running;){
				// Any count other than a full chunk, including a negative error code from the
				// recorder, ends the thread.
				iRet=record.read(captureData,0,onceRunMinByteLen);
				if(iRet!=onceRunMinByteLen){
					Log.w(logTag,"AudioRecord.read() != m_iOnceRunMinByteLen,iRet="+iRet) ;
					break ;
				}
				// Each mic chunk consumes exactly one far-end chunk, keeping the two streams
				// paired; when no full far-end chunk is there the canceller restarts and this
				// chunk is queued without a process call.
				if(trackWritten){
					if(readFarEnd(farEndData,0,onceRunMinByteLen)!=onceRunMinByteLen){
						Log.w(logTag,"GetFar != m_iOnceRunMinByteLen") ;
						Log.w(logTag,"Restart Aec! bTrackFlag="+trackWritten) ;
						echoCanceller.restart();
					}else{
						iRet=echoCanceller.process(captureData,0,farEndData,0 ,onceRunMinByteLen) ;
						if(iRet<0){
							Log.w(logTag,"AEC Run Fail!iRet="+iRet) ;
						}
					}
				}
				writeMic(captureData,0,onceRunMinByteLen) ;
				// Clearing before the restart means a request set during it is seen on the next
				// pass.
				if(restartAecFlag){
					restartAecFlag=false ;
					Log.w(logTag,"Restart Aec! bAecRestartFlag="+restartAecFlag) ;
					echoCanceller.restart();
				}
			}
		}//:~///
	}//:~//////////////////////////
	//ToDo:播放线程
	protected class PlaybackTask implements Runnable
	{
		/**
		 * Playback loop: moves chunks from playBuffer to farEndBuffer and the track, and feeds
		 * silence to both when playback has begun but no full chunk is queued.
		 */
		protected	int	readPlayback(byte[] buf,int offset,int len){return playBuffer.read2(buf,offset,len) ;}//:~//
		protected	int	writeFarEnd(byte[] buf,int offset,int len){return farEndBuffer.write2(buf,offset,len) ;}//:~///
		@Override
		public void run(){
			byte[] audiodata=new byte[onceRunMinByteLen];
			byte[] nullData=new byte[onceRunMinByteLen];
			boolean readHub=false ;
			AudioUtils.fillBytes(nullData,0,0,onceRunMinByteLen) ;
			while(running){
				if(readPlayback(audiodata,0,onceRunMinByteLen)==onceRunMinByteLen){
					// On the first full chunk, all further queued chunks are read and dropped; a
					// failed read2 copies nothing, so audiodata keeps the newest chunk and
					// playback starts with current audio.
					if(!readHub){
						for(;readPlayback(audiodata,0,onceRunMinByteLen)==onceRunMinByteLen;) ;
						readHub=true ;
					}
					// The far-end copy is queued before trackWritten is set, so the capture
					// thread's first far-end read finds a chunk.
					writeFarEnd(audiodata,0,onceRunMinByteLen) ;
					// In stream mode this write blocks until the chunk is queued, pacing the loop
					// to the playback rate.
					track.write(audiodata,0,onceRunMinByteLen);
					trackWritten=true ;
				}else{
					//到了播放结尾了
					if(!trackWritten){
						//还没播放呢
						try{Thread.sleep(10);}catch(Exception e){}
					}else{
						// Silence also goes to the far-end buffer so the canceller's reference
						// keeps matching what the track plays.
						writeFarEnd(nullData,0,onceRunMinByteLen) ;
						track.write(nullData,0,onceRunMinByteLen);
						//播放数据不够，插入空数据
						try{Thread.sleep(1);}catch(Exception e){}
					}
				}
			}
		}//:~//
	}//:~////////////////////////////
	//[end]内嵌类]}===============================================================================
	
	
	
}//:~}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}::
