/*
 * Wraps a native OSS file-list client: request and paging calls go to native code, which reports
 * each entry through _onFileListItem_ and each response through _onFileListResp_ to the
 * AliOSSMgrCb.
 */
package glnk.cloud;

import java.lang.ref.WeakReference;

public class GlnkAliOSSMgr {
	private AliOSSMgrCb mgrCb = null;
	private long mNativeContext;
	
	private final native void native_setup(Object obj);
	private final native void native_release();
	private final native int native_nextList();
	private final native int native_requestFileList(String host, String xy, String prefix,int max);
	private final native int native_stopFileListReq();
	private final native void native_setGetPicFlag(int sFlag);//0表示不拉取缩略图，其他值表示拉取缩略图
	
	public GlnkAliOSSMgr(AliOSSMgrCb cb){
		mgrCb = cb;
		native_setup(new WeakReference(this));
	}
	
	public void release() {
		native_release();
		mgrCb = null;
	}
	
	public int nextList(){
		return native_nextList();
	}
	
	public int requestFileList(String host, String xy, String prefix, int max){
		// Null host and prefix become empty strings, while xy is passed as given.
		return native_requestFileList(  host == null ? "" : host,
										xy,
										prefix == null ? "" : prefix,
										max);
	}
	
	public int stopFileListReq() {
		return native_stopFileListReq();
	}
	
	public void setGetPicFlag(int sFlag) {
		native_setGetPicFlag(sFlag);
	}
	private void _onFileListItem_(String pic,int bespicList){//pic:缩略图地址或大图地址     bespicList:0表示视频条目1表示大图2表示缩略图
		// Called from native code; uses mgrCb, which release sets to null.
		mgrCb.onFileListItem(pic, bespicList);
	}
	private void _onFileListResp_(int ind,int count,String marker){
		mgrCb.onFileListResp(ind,count,marker);
	}
}
