/*
 * Runs the local-network check. It first confirms the device is on Wi-Fi. It then runs a shell
 * ping to a server and, at the same time, can measure packet loss to the gateway while a NetConfig
 * sender emits multicast packets of two sizes. Each worker thread posts its outcome to this
 * class's Handler, so the two result handlers run one at a time on the thread that built the
 * object. A failure from either side is reported at once through endCheck; success is reported
 * only once both EnumCheckResultState fields are Success. TerminateCheck stops the ping read loop
 * and kills the running ping process.
 */
package com.dorvania.check;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 网络连接检查
 * 
 */
public class IntranetCheck extends NetCheck
{
    private static final String TAG          = "IntranetCheck";
    private boolean             isopen       = false;
    // 网络名称(SSID)及加密算法
    private String              showWifiInfo = "";
    // 网络种类
    private String              shownetType  = "";
    // 网关
    private String              gateway      = "";
    // 网络状态判断
    private int                 netstate     = -1;
    // 网关丢包率和延时
    private int[]               lossInfo_1   = new int[2];
    // 网络丢包率和延时
    private int[]               lossInfo_2   = new int[2];
    /**
     * Loss percentage from the most recent ping output line that yielded one; it stays 0 if no
     * line did.
     */
    private int                 lossInfo_OnlyPing   = 0;
    // 组播发送
    private NetConfig           sendIP;
    
    // 最大丢包率99
    public final static int     LOSSRATE_MAX = 99;
    // 丢包率限制3%
    private static final int    LOSS_RATE_LIMIT      = 3;
    // 组播包的填充内容
    private static final String PACKBAG      = "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT";
    //ping命令默认的包个数
    private static final int PING_COUNT_DEFAULT = 3;
    //ping命令默认的超时时间ms
    private static final int PING_TIMEOUT_DEFAULT = 100;
    // 打开socket
    private static final int    CONNECT      = 4;
    // ping检测回调
    private static final int    PING_CHECKED = 5;
    // 显示文字
    private static final int    SHOW_TEXT    = 3;
    // ping进程
    private Process             mProcessPing = null;
    
    // 本地网络配置检测结果
    private EnumCheckResultState mNetConfigCheckResultState = EnumCheckResultState.UnChecked;
    // Ping网络检测结果
    private EnumCheckResultState mPingEndCheckResultState = EnumCheckResultState.UnChecked;
    
    public IntranetCheck(Context c, ICheckCallback callback)
    {
        super(c, callback);
    }
    
    /**
     * 获取主码流的丢包率
     * 
     * @return int 丢包率
     */
    public int getMainLossRate()
    {
        // Index 0 is loss in percent and index 1 delay in ms, measured while NetConfig sent
        // 1400-byte packets; it stays 0 until the measuring thread has finished.
        return lossInfo_2[0];
    }
    
    /**
     * 获取副码流的丢包率
     * 
     * @return int 丢包率
     */
    public int getDeputyLossRate()
    {
        // Same measurement as getMainLossRate, taken while 600-byte packets were sent.
        return lossInfo_1[0];
    }
    
    public int getLossRateByOnlyPing()
    {
        return lossInfo_OnlyPing;
    }
    
    
    
    /**
     * 执行ping命令检测网络服务器是否可用
     * 
     * @param strIP 要ping的IP或网络地址
     * @return 是否ping通了IP
     */
    public boolean Ping(String strIP, int nPingCount, int nTimeOut)
    {
        // Blocks the calling thread until the ping process exits, then reads its stdout and
        // updates lossInfo_OnlyPing line by line. Returns true only when ping's exit status is 0;
        // IO and interrupt errors are swallowed and give false.
        System.out.println("start ping ============:" + strIP);
        try
        {
            /**
             * -c count ping的次数
             */
            mProcessPing = Runtime.getRuntime().exec("ping -c " + nPingCount + " " + strIP);
            // 检测结果
            int status = mProcessPing.waitFor();
            // 多线程无法同步类属性, 加此判断避免抛异常
            if (mProcessPing == null) return false;
            // Locks on the process so TerminateCheck cannot destroy it while its output is being
            // read.
            synchronized(mProcessPing)
            {
                InputStream input = mProcessPing.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                StringBuffer buffer = new StringBuffer();
                System.out.println("ping response-mIsTerminate:" + this.mIsTerminate);
                // Reading ends early once TerminateCheck has set mIsTerminate; a null line means
                // the output is exhausted.
                while (mIsTerminate == false)
                {
                    String line = in.readLine();
                    System.out.println("ping response1:" + line);
                    if (line == null)
                    {
                        break;
                    }
                    buffer.append(line);
                    
                    System.out.println("ping response2:" + line);
                    // A negative value means the line held no loss figure, so the earlier result
                    // is kept.
                    int nLossRate = WifiSetting.getLossRateByPingString(line);
                    if (nLossRate >= 0)
                    {
                        lossInfo_OnlyPing = nLossRate;
                    }
                    System.out.println(mContext.getString(R.string.checknet_internetcheck_packet_loss_rate) + lossInfo_OnlyPing);
                    
                }
                System.out.println("Return ============" + buffer.toString());
                mProcessPing.destroy();
                mProcessPing = null;
                // The process is destroyed and the field cleared before returning, so a later
                // TerminateCheck finds nothing to kill.
                return status == 0;
            }
        }
        catch (IOException e)
        {
        }
        catch (InterruptedException e)
        {
        }
        
        // Error path: any process still held is killed and the field cleared, so the next Ping
        // starts fresh.
        if (mProcessPing != null)
        {
            mProcessPing.destroy();
        }
        mProcessPing = null;
        return false;
    }
    
    /**
     * 显示ping检测结果并作相应处理
     */
    protected void showPingCheckResult(Message msg)
    {
        // arg1 is 1 for success, as set by startPingThread. obj is the caller's fail prompt and
        // may be null, which NetCheck.endCheck(Message) turns into an empty prompt.
        boolean bSuccess = msg.arg1 == 1 ? true : false;
        mPingEndCheckResultState = bSuccess ? EnumCheckResultState.Success : EnumCheckResultState.Failed;
        // A ping failure ends the check at once, whatever the gateway measurement says. A success
        // ends it only if the net-config side has already succeeded; otherwise
        // showNetConfigCheckResult reports the combined success later.
        if (!bSuccess)
        {
            String strFailPrompt = null;
            if(msg.obj != null)
            {
                 strFailPrompt = (String)msg.obj;
            }
            endCheck(bSuccess, false, strFailPrompt);
        }
        else if(bSuccess && mNetConfigCheckResultState == EnumCheckResultState.Success)
        {
            String strPrompt = mContext.getString(R.string.checknet_ok);
            endCheck(true, false, strPrompt);
        }
    }
    
    /** 当检测完流畅度后显示检测结果 */
    protected void showNetConfigCheckResult(Message msg)
    {
        // arg1 comes from getStreamBlockInfo (1 = not blocked) or is 0 when measuring threw; obj
        // holds the prompt text.
        boolean bSuccess = msg.arg1 == 1 ? true : false;
        if (!bSuccess)
        {
            // Failure is reported immediately, but the code below still runs, so the sender is
            // stopped and the state recorded.
            endCheck(bSuccess, false, (String) msg.obj);
        }
        
        // Stops the multicast sender that startGetNetConfigThread leaves running after the
        // 1400-byte measurement.
        if (sendIP != null)
        {
            sendIP.stopApp();
        }
        isopen = false;
        
        mNetConfigCheckResultState = bSuccess? EnumCheckResultState.Success : EnumCheckResultState.Failed;
        
        // Mirrors the check in showPingCheckResult: whichever of the two results arrives second
        // issues the success report.
        if(bSuccess && mPingEndCheckResultState == EnumCheckResultState.Success)
        {
            String strPrompt = mContext.getString(R.string.checknet_ok);
            endCheck(true, false, strPrompt);
        }
    }
    
    /** 获取网络信息 */
    protected boolean getNetInfo()
    {
        // Returns true when the device is connected and the type is anything other than 0 or -1.
        // On failure it sets a prompt and ends the check itself, so callers just stop.
        boolean bRet = true;
        String strFailPrompt = "";
        WifiSetting wifi = new WifiSetting(mContext);
        if (wifi.isNetworkConnected(mContext))
        {
            netstate = 1;
            // Type codes as handled here are 1 Wi-Fi, 0 mobile and -1 unknown; only the Wi-Fi
            // branch fills showWifiInfo and gateway.
            int nType = WifiSetting.getConnectedType(mContext);
            // getWiFiConnectInfo reports its own failure through endCheck, and its return value
            // does not change bRet.
            if (1 == nType)
            {
                getWiFiConnectInfo(wifi);// 盒子为wifi连接
            }
            else if (nType == 0)
            {
                shownetType = "TYPE_MOBILE";
                strFailPrompt = mContext.getString(R.string.checknet_error_connect_type_mobile);
                bRet = false;
            }
            else if (-1 == nType)
            {
                shownetType = "none";
                strFailPrompt = mContext.getString(R.string.checknet_error_connect_type_unknown);
                bRet = false;
            }
            Log.d(TAG, showWifiInfo + mContext.getString(R.string.checknet_internet_category) + shownetType + "\n"
                       + mContext.getString(R.string.checknet_gateway) + gateway);
        }
        else
        {
            netstate = 0;
            strFailPrompt = mContext.getString(R.string.checknet_error_connect_error);
            bRet = false;
        }
        
        if (!bRet)
        {
            endCheck(bRet, false, strFailPrompt);
        }
        return bRet;
    }
    
    /** 若当前连接的是WiFi网络，则获取相应信息（网络名称，加密算法等） */
    private boolean getWiFiConnectInfo(WifiSetting wifi)
    {
        // Fills shownetType, gateway and showWifiInfo through WifiSetting. The gateway stored here
        // is the target of the loss measurements in startGetNetConfigThread, so this must run
        // before pingToGetInfo.
        shownetType = "TYPE_WIFI";
        wifi.openWifi(); // 打开wifi
        wifi.checkState(); // 检测wifi状态
        wifi.getConnection();
        
        String ssid = wifi.getSSID();
        wifi.getIPAddress();
        String connectinfo = wifi.getWifiInfo(); // 组包获取相关的连接信息
        
        wifi.startScan(); // 扫描附近wifi
        WifiConfiguration config = wifi.getCfg(ssid);
        String Security = WifiSetting.getSecurityStr(config);
        gateway = wifi.getGateway(); // 获取网关地址
        Log.d(TAG, "gateway:" + gateway);
        showWifiInfo = mContext.getString(R.string.checknet_local_internet_info) + "\n"
                       + connectinfo + "\n"
                       + mContext.getString(R.string.checknet_encryption_type) + Security
                       + "\n";
        
        boolean bRet = true;
        // Only a null or empty connection summary fails this step.
        if (connectinfo == null || connectinfo.isEmpty())
        {
            bRet = false;
            String strPrompt = mContext.getString(R.string.checknet_error_unknown_wifi_info);
            endCheck(bRet, false, strPrompt);
        }
        return bRet;
    }
    
    /** ping到网络服务器，若ping通则获取相应网络数据包的丢包率或流畅度 */
    public void pingToGetInfo(String strIP, int nPingCount, int nPingTimeOut)
    {
        // Ping-only variant with no fail prompt and no gateway measurement, so the ping result
        // alone decides the outcome.
        pingToGetInfo(strIP, null, false, nPingCount, nPingTimeOut);
    }
    
    /**
     * ping到网络服务器，若ping通则获取相应网络数据包的丢包率或流畅度
     * 
     * @param strIP 要ping的IP
     * @param strFailPrompt Ping不通时的失败提示
     * @param bUsePackage 是否进行网络包丢包率检测
     * @param nPingCount ping命令的包数
     * @param nPingTimeOut ping命令的超时时间（毫秒）
     */
    public void pingToGetInfo(String strIP, String strFailPrompt, boolean bUsePackage, int nPingCount, int nPingTimeOut)
    {
    	// Without the gateway measurement, its state is marked Success up front so
    	// showPingCheckResult can end the check as soon as ping succeeds.
    	if(bUsePackage == false)
    	{
    		mNetConfigCheckResultState = EnumCheckResultState.Success;
    	}
        // Ping and measurement run on separate threads at the same time, and their results meet in
        // the handler.
        startPingThread(strIP, strFailPrompt, nPingCount, nPingTimeOut);
        if (bUsePackage)
        {
            startGetNetConfigThread(bUsePackage);
        }
    }
    
    /**
     * ping到网络服务器，若ping通则获取相应网络数据包的丢包率或流畅度
     * 
     * @param strIP 要ping的IP
     * @param strFailPrompt Ping不通时的失败提示
     */
    public void pingToGetInfo(String strIP, String strFailPrompt)
    {
    	// Full variant: 3 packets, 100 ms timeout, with the gateway loss measurement.
    	pingToGetInfo(strIP, strFailPrompt, true, 3, 100);
    }
    
    /**
     * 启动一个线程执行Ping操作
     * 
     * @param strIP IP地址
     * @param nPingCount ping命令的包数
     * @param nTimeOut 超时时间
     */
    private void startPingThread(final String strIP, final String strFailPrompt, final int nPingCount, final int nTimeOut)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                boolean bRet = Ping(strIP, nPingCount, nTimeOut);
                Log.i(TAG, "ping " + strIP + ":" + (bRet ? "success" : "failed"));
                // Posts PING_CHECKED with arg1 set to 1 or 0 and the fail prompt as obj, so
                // showPingCheckResult runs on the handler's thread.
                Message m = handler.obtainMessage(PING_CHECKED, bRet ? 1 : 0, 0, strFailPrompt);
                handler.sendMessage(m);
            }
        }.start();
    }
    
    /**
     * 启动一个线程获取本地网络配置
     * 
     * @param bUsePackage 是否需要判断流畅度
     */
    private void startGetNetConfigThread(final boolean bUsePackage)
    {   
        // Runs two measurements in sequence, one while 600-byte packets are sent and one while
        // 1400-byte packets are sent, then posts SHOW_TEXT with the verdict from
        // getStreamBlockInfo.
        new Thread()
        {
            @Override
            public void run()
            {
                try {
                        
                        // sendIP is reused across checks: it is created once, then stopped but not
                        // discarded.
                        if (sendIP == null)
                        {
                            sendIP = new NetConfig();
                        }
                        
                        // PACKBAG fills uid, ssid and password alike. NetConfig reads uid
                        // characters up to index 10, so this value must stay at least 11
                        // characters long.
                        sendIP.lanchApp(PACKBAG, PACKBAG, PACKBAG, 600);
                        // Measured against the gateway read by getNetInfo while the 600-byte
                        // sender runs.
                        lossInfo_1 = WifiSetting.getNetWork(gateway); // 副码流丢包率和延时
                        
                        if (sendIP != null)
                        {
                            sendIP.stopApp();
                            // Switches to 1400-byte packets by stopping the sender and launching a
                            // new send thread.
                            sendIP.lanchApp(PACKBAG, PACKBAG, PACKBAG, 1400);
                        }
                        
                        // The 1400-byte sender is left running here; showNetConfigCheckResult
                        // stops it when the SHOW_TEXT message is handled.
                        lossInfo_2 = WifiSetting.getNetWork(gateway);// 主码流丢包率和延时
                        Log.d(TAG, "主码流 ——丢包率：" + lossInfo_2[0] + "%，延时：" + lossInfo_2[1] + "ms\n" + "副码流 ——丢包率：" + lossInfo_1[0] + "%，延时：" + lossInfo_1[1] + "ms");
                        
                        int[] nPromptResParam = new int[1];
                        // On success the prompt is the plain no-loss string; otherwise it is the
                        // resource id placed in nPromptResParam[0].
                        int nArgSuccess = getStreamBlockInfo(nPromptResParam);
                        
                        String strPrompt = nArgSuccess == 1 ? mContext.getString(R.string.checknet_loss_info_0)
                                : mContext.getString(nPromptResParam[0]);
                        
                        Message m = handler.obtainMessage(SHOW_TEXT, nArgSuccess, 0, strPrompt);
                        handler.sendMessage(m);
                    
                }
                catch (IOException e)
                {
                    // An IOException from the measurement is reported as a failed SHOW_TEXT, which
                    // still stops the sender in showNetConfigCheckResult.
                    handler.sendMessage(handler.obtainMessage(SHOW_TEXT, 0, 0, mContext.getString(R.string.checknet_error_get_netconfig_error)));
                }
            }
        }.start();
    }
    
    /**
     * 确定流畅度检测的提示内容
     * 
     * @param nPromptResParam
     *            自定义的参数，提示内容資源ID将通过nPromptResParam[0]返回
     * @return 是否阻塞 0为阻塞1为未阻塞
     */
    protected int getStreamBlockInfo(int[] nPromptResParam)
    {
        // Rates above 3 percent count as blocking, so exactly 3 still passes. For example, main 5
        // and deputy 2 give the main-stream prompt and 0; both at 4 give the all-streams prompt;
        // both at 3 give the default prompt and 1.
        nPromptResParam[0] = R.string.checknet_loss_info_0;
        int nArgSuccess = 1;// 0为阻塞1为未阻塞
        if (lossInfo_2[0] > 3 && lossInfo_1[0] > 3)
        {
        	nPromptResParam[0] = R.string.checknet_error_all_stream_blocking;
            nArgSuccess = 0;
        }
        else if (lossInfo_2[0] > 3)
        {
            nPromptResParam[0] = R.string.checknet_error_main_stream_blocking;
            nArgSuccess = 0;
        }
        else if (lossInfo_1[0] > 3)
        {
            nPromptResParam[0] = R.string.checknet_error_deputy_stream_blocking;
            nArgSuccess = 0;
        }
        return nArgSuccess;
    }
    
    /** 开始内网检测 */
    public void startCheckIntranet(MyProgressBar progress)
    {
        // mInIntranetChecking stops a second call from starting a parallel check;
        // NetCheck.endCheck(Message) clears it when the END_CHECK message is handled.
        if (!mInIntranetChecking)
        {    
            mInIntranetChecking = true;
            showProgressBar(progress);
            /* 本地Wi-Fi互联网信息检测 */
            Log.d(TAG, mContext.getString(R.string.checknet_intranetCheck_statistical_internet_info));
            // getNetInfo ends the check itself when it fails, so nothing else is needed on false.
            if (getNetInfo())
            {
                // Starts the full variant: ping plus both gateway loss measurements.
                pingToGetInfo("ot.io.mi.com", mContext.getString(R.string.checknet_error_connect_xiaomi_error));
            }
        }
    }
    
    @Override
    public void TerminateCheck()
    {
    	// The flag makes Ping's read loop stop and makes NetCheck skip the callback for the next
    	// end message.
    	super.TerminateCheck();
    	// 关闭Ping进程
    	if(mProcessPing != null)
    	{
    		// Uses the same lock as Ping's reading block, so the process is not destroyed halfway
    		// through reading its output; destroying it also releases a Ping thread still blocked
    		// in waitFor.
    		synchronized(mProcessPing)
    		{
    			mProcessPing.destroy();
    		}
    	}
    }
    
    /**
     * Created when the object is built, so it binds to that thread's Looper; that thread must have
     * one, and both result handlers run on it one at a time.
     */
    private Handler handler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    super.handleMessage(msg);
                                    switch (msg.what)
                                    {
                                        case SHOW_TEXT:
                                            showNetConfigCheckResult(msg);
                                            break;
                                        case PING_CHECKED:
                                            showPingCheckResult(msg);
                                            break;
                                    }
                                }
                            };
    
}
