/*
 * Base class for video output that GlnkPlayer attaches through setDisplay. Subclasses must provide
 * getView and release. The other methods return 0, null, -1 or false, or do nothing, until a
 * subclass overrides them. lockRenderer, unlockRenderer and setPlayerRenderer are package-private,
 * so only code in glnk.media can call them.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.view.View;

public abstract class VideoRenderer
{	
    public static final int RENDERER_SURFACE = 1;
    public static final int RENDERER_VIEW = 2;
	
    /**
     * Stored for subclasses; the base class never calls it.
     */
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    public interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(VideoRenderer mp, int width, int height);
    }
    
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener){
    	mOnVideoSizeChangedListener = listener;
    }
	
    public abstract View getView();
	
    public abstract void release();
	
	public int getVideoWidth(){
		return 0;
	}
	
	public int getVideoHeight(){
		return 0;
	}
	
	public Bitmap getFrame(){
		return null;
	}  
	////////////////////////////////////
    /**
     * 启动显示
     */
	public int start(){
		// Reports failure with -1 unless a subclass overrides it; GlnkPlayer ignores the result.
		return -1;
	}
	
    /**
     * 停止显示
     */
	public void stop(){
		
	}
	
    /**
     * 锁定显示器(setDisplay内部使用)
     */
	int lockRenderer(){
		// Must return exactly 1 or GlnkPlayer.setDisplay throws, so this default rejects the
		// renderer.
		return -1;
	}
    /**
     * 解锁显示器
     */
	int unlockRenderer(){
		return -1;
	}
    /**
     * 清除屏幕
     */
	public void clearScreen() {
		
	}
    /**
     * 绘制画面
     */
	public void drawData(byte[] y_data, int y_len, int uv_len){
		
	}
    /**
     * 设置接口(内部使用)
     */
	int setPlayerRenderer(long mNativeCtx){
		// Gets the native player context from GlnkPlayer.setDisplay; the default ignores it and
		// returns -1.
		return -1;
	}
	

	////////////////////////////////////
	public boolean isSupportYuyan(){
		return false;
	}
	
	/**
	 * GlnkPlayer calls this when the renderer is attached and on every setYuyanAuth call; the
	 * default ignores the value.
	 */
	public void setYuyanAuth(int nAuth){
		
	}
	
	public void setDirection(int state){
		
	}

	public void releaseYuyan(){
		
	}  

	public void setSupportYuyan(boolean bSupport,int nDirectionMode) {

		
	};

    /**
     * 巡航
     */
	public void setCruise(boolean bCruise){
		
	}
}
