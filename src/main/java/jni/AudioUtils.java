/*
 * Static helpers for the audio code: byte-order swaps, little-endian writes into byte arrays,
 * ASCII decimal parsing, byte fills and copies, and a sleep that keeps the interrupt flag.
 */
package jni;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class AudioUtils
{
	
	//[begin][成员变量]==============================================================================
	private	static final	String  TAG="jni.AudioProcess" ;
	//[end][成员变量]===============================================================================
	
	
	//[begin][构造函数/析构函数]==================================================================
	public AudioUtils(){ super(); }
	//[end][构造函数/析构函数]======================================================================
	
	
	
	//[begin][自定义内嵌类]==========================================================================
	
	public	static class ByteWriter
	{protected	int		  putByte(byte[] b,int bOff,byte bValue){b[bOff]=bValue;return 1;}
		/**
		 * Writes the low byte first: 0x12345678 at bOff gives 78 56 34 12. Returns the 4 bytes
		 * written.
		 */
		protected	int		  putInt(byte[] b,int bOff,int iValue){
		long     value=(((long)iValue)&((long)0xffffffff)) ;
		byte				bValue=(byte)value ;
		b[bOff]=bValue ;	     value=value>>8 ;
		bValue=(byte)value ;	 b[bOff+1]=bValue ;
		value=value>>8 ;		 bValue=(byte)value ;
		b[bOff+2]=bValue ;	     value=value>>8 ;
		bValue=(byte)value ;	 b[bOff+3]=bValue ;
		return 4 ;
	}
		/**
		 * Copies chBytes[0..chBytesLen) into b starting at bOff and returns the count.
		 */
		protected	int		  putBytes(byte[] b,int bOff,int chBytesLen,byte[] chBytes)
	{
		int		  iLen=bOff+chBytesLen ;
		for(int i=0;bOff<iLen;bOff++,i++){b[bOff]=chBytes[i];}
		return chBytesLen ;
	}
		/**
		 * Little-endian like putInt: 0x1234 gives 34 12.
		 */
		protected	int	  putShort(byte[] b,int bOff,short shValue){
		int		  iValue=(((int)shValue)&0xffff) ;
		byte				bValue=(byte)iValue ;
		b[bOff]=bValue ;	  iValue=iValue>>8 ;
		bValue=(byte)iValue ;	 b[bOff+1]=bValue ;
		return 2 ;
	}
	}
	//[end][自定义内嵌类]===========================================================================
	
	
	
	
	//[begin][类方法]===============================================================================
	public	 static int swapEndianInt(int value){
		// Reverses byte order, e.g. 0x12345678 becomes 0x78563412; the top byte uses >>> so a set
		// sign bit moves down unsigned, and the four parts share no bits, so adding them acts as
		// OR.
		int			  b0=(value&0xff) ;
		int			  b1=(value&0xff00) ;
		int			  b2=(value&0xff0000) ;
		int			  b3=(value&0xff000000) ;
		{
			b0=(b0<<24) ;
			b1=(b1<<8) ;
			b2=(b2>>16) ;  b2=(b2<<8) ;
			b3=(b3>>>24) ;
		}
		return b0+b1+b2+b3 ;
	}
	/**
	 * Skips spaces, takes one optional '-' or '+', then adds ASCII digits until a non-digit or
	 * off+len: " -42x" gives -42, and no digits give 0. int arithmetic wraps for values past its
	 * range.
	 */
	public	 static int parseDecimal(byte[] res,int off,int len){
		int			  curPos=off ;
		for(;res[curPos]==0x20;curPos++)
			;
		int			  ML=1 ;
		if(res[curPos]==0x2D)
		{
			ML=-1 ;
			curPos++ ;
		}
		else if(res[curPos]==0x2B)
		{
			curPos++ ;
		}
		int			  value=0 ;
		for(;curPos<off+len;curPos++)
		{
			if(res[curPos]<0x30)
				break ;
			
			if(res[curPos]>0x39)
				break ;
			
			value=value*10+res[curPos]-0x30 ;
		}
		return value*ML ;
	}
	public	static short swapEndianShort(short value)
	{
		// 0x1234 becomes 0x3412.
		return (short)(((value&0xff00)>>8)+((value&0xff)<<8)) ;
	}
	/**
	 * InterruptedException re-sets the interrupt flag so callers can still see it; other
	 * exceptions, such as one for a negative ms, are dropped.
	 */
	public	static void sleepMillis(long ms)
	{
		try
		{
			Thread.sleep(ms) ;
		}catch(InterruptedException e){
			Thread.currentThread().interrupt() ;
		}catch(Exception e){
		}
		}
	public	static void fillBytes(byte[] chsFill,int offset,int ch,int fillLen)
	{
		// fillLen is an end index, not a count: offset 2 and fillLen 5 fill indices 2 to 4.
		for(;offset<fillLen;){
			chsFill[offset]=(byte)ch;
			offset+=1;
		}
	}
	public	static byte[]	  copyBytes(byte[] dest,int DestOffset,byte[] Src,int SrcOffset,int CopyLen)
	{
		// Either array null logs and returns null; otherwise CopyLen bytes are copied forward,
		// none if CopyLen <= 0, and dest is returned.
		if(dest==null||Src==null)
		{
			Log.e(TAG,"memcpy point is null") ;
			return null ;
		}
		for(int i=0;i<CopyLen;i++,DestOffset+=1,SrcOffset+=1)
		{
			dest[DestOffset]=Src[SrcOffset] ;
		}
		return dest ;
		}
	public	static int abs(int iValue)
	{
		if(iValue>=0)
		{
			return iValue ;
		}
		else
		{
			// Integer.MIN_VALUE negates to itself, so it comes back negative.
			return 0-iValue ;
		}
		}//:~|
	//ToDo:请求单条权限
	public	static void	  requestPermissions(Activity act,String permission){
		String[]	permissionList=new String[1] ;
		permissionList[0]=permission ;
		// Asks only when not already granted and does not wait; the answer arrives later through
		// the activity's permission callback with request code 1.
		if(ActivityCompat.checkSelfPermission(act,permissionList[0])!=PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(act,permissionList,1);
		}
	}
	//[end][类方法]=================================================================================
	
	
}//:~|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|}|:
