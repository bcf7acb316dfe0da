/*
 * Fixed 1 MiB byte ring that one producer writes and one consumer reads in whole requests.
 * Positions wrap to 0 at the end and each wrap bumps a lap counter, so the gap between the write
 * and read laps tells the reader how far the writer is ahead; a failed read moves nothing. write2
 * never checks free space, so the backlog must stay under the capacity.
 */
package jni;

import android.util.Log;

public class ByteRingBuffer2
{ //[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[{[
	//	不管是读取还是写入，操作都附带有一个返回码（ResultCode）来代表当前操作的结果。详细说明如下：
	//	返回值大于0代表读取或写入的字节数。
	//	返回值等于-1代表探测到了函数内部问题或者逻辑问题。
	//	返回值等于-2代表操作时机不对。
	//	返回值等于-3代表跨越缓存末尾读取时可读数据不足。
	//	*只有出现-1的时候才属于不可恢复异常。-2和-3都是可恢复异常。
	//	只有最后一个循环才能既存在写入点在读取点之前又存在读取点在写入点之后的情况。
	//	在进行读取运算时要注意此循环一定是最后一个，如果写入次数多于读取次数，则转向超前运算，否则拒绝操作。

	private static final String TAG="jni.ByteString" ;
	protected byte[] buffer=new byte[1024*1024] ;
	protected int	 writePos=0 ;
	protected int	 readPos=0 ;
	/**
	 * Laps completed by writer and reader; unread bytes are (writeCount-readCount)*capacity +
	 * writePos - readPos.
	 */
	protected long	 writeCount=0 ;
	protected long	 readCount=0 ;
	
	//[begin][构造函数/析构函数]==================================================================
	public ByteRingBuffer2(){
	}//:~///////////////////
	//[end][构造函数/析构函数]======================================================================
	
	
	
	public	int	  write2(byte[] wbuf,int wbuf_off,int wbuffer_len)
	{
		// A write crossing the end is split: with writePos 1048000 and 1280 bytes, 576 go to the
		// tail and 704 to the start, writePos ends at 704 and writeCount rises by one. Only one
		// wrap per call is handled, so len must not exceed the capacity.
		int		  nextPos=this.writePos+wbuffer_len ;
		if(nextPos<buffer.length){
			AudioUtils.copyBytes(buffer,writePos,wbuf,wbuf_off,wbuffer_len);
			writePos+=wbuffer_len ;
		}else if(nextPos==buffer.length){
			AudioUtils.copyBytes(buffer,writePos,wbuf,wbuf_off,wbuffer_len);
			writePos=0 ;
			writeCount++ ;
		}else if(nextPos>buffer.length){
			int		  zdy=nextPos-buffer.length ;
			AudioUtils.copyBytes(buffer,writePos,wbuf,wbuf_off,wbuffer_len-zdy);
			writePos=0 ;
			writeCount++ ;
			AudioUtils.copyBytes(buffer,0,wbuf,wbuf_off+wbuffer_len-zdy,zdy);
			writePos+=zdy ;
		}else{
			//逻辑错误
			Log.w(TAG,"write() function Unknown Error!") ;
			return -1 ;
		}
		return wbuffer_len ;
	}//:~/////////////////////////////
	/** Bytes written and not yet read. */
	public	int	  getUsed(){
		return (int) ((writeCount-readCount)*buffer.length+writePos-readPos) ;
	}
	public	void  reset(){
		writePos=0 ;
		readPos=0 ;
		writeCount=0 ;
		readCount=0 ;
	}//:~//////////////
	public	int	  read2(byte[] rbuf,int rbuf_off,int rbuffer_len)
	{
		int		nextPos=this.readPos+rbuffer_len ;
		if(writeCount<readCount)
		{
			return -1 ;
		}
		// On the same lap the read must end at or before writePos, else -2.
		if(writeCount==readCount)
		{
			if(nextPos>writePos)
			{
				return -2 ;
			}
			AudioUtils.copyBytes(rbuf,rbuf_off,buffer,readPos,rbuffer_len);
			readPos+=rbuffer_len ;
		}
		else if(writeCount>readCount)
		{
			if(nextPos<buffer.length)
			{
				AudioUtils.copyBytes(rbuf,rbuf_off,buffer,readPos,rbuffer_len);
				readPos+=rbuffer_len ;
			}
			else if(nextPos==buffer.length)
			{
				AudioUtils.copyBytes(rbuf,rbuf_off,buffer,readPos,rbuffer_len);
				readPos=0 ;
				this.readCount++ ;
			}
			else if(nextPos>buffer.length)
			{
				bb:
				{
					// Readable extent is the lap gap times capacity plus writePos: with readPos
					// 1048000, 1280 wanted, one lap ahead and writePos 500, 1049076 < 1049280
					// gives -3.
					if(((writeCount-readCount)*buffer.length+writePos)<nextPos)
					{
						return -3 ;
					}
				}
				int zdy=nextPos-buffer.length ;
				AudioUtils.copyBytes(rbuf,rbuf_off,buffer,readPos,rbuffer_len-zdy);
				readPos=0 ;
				this.readCount++ ;
				AudioUtils.copyBytes(rbuf,rbuf_off+rbuffer_len-zdy,buffer,0,zdy);
				readPos+=zdy ;
			}
		}
		else
		{
			Log.w(TAG,"read() function Unknown Error!") ;
			return -1 ;
		}
		return rbuffer_len ;
	}//:~////////////////////////////
	
	
}//:~]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}]}
