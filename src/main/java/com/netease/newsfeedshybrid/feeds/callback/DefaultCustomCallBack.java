/*
 * Handles page calls when the host supplies no handler, or when the host's handler declines a
 * call. action passes each call to process, which switches on the handle name and sends it to one
 * private handler. init fills the reply with the supported share platforms, the supported actions
 * and the SDK keys. The ad and link handlers parse the JSON parameters and open DetailActivity,
 * and nativeCallback passes data back to a callback that the view's JsHelper holds. JSON errors
 * are caught inside each handler, so they never reach the caller, and one instance is shared
 * through getInstance.
 */
package com.netease.newsfeedshybrid.feeds.callback;

import android.content.Context;
import android.util.Log;

import com.netease.newsfeedshybrid.feeds.DetailActivity;
import com.netease.newsfeedshybrid.feeds.NNFHybridSDK;
import com.netease.newsfeedshybrid.feeds.util.DeviceInfo;
import com.netease.newsfeedshybrid.feeds.util.JsHelper;
import com.netease.newsfeedshybrid.feeds.webview.HybridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * newsfeed中使用WebView回调的一个实现，第三方可以参考。
 */
public class DefaultCustomCallBack implements CustomCallback {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static DefaultCustomCallBack mInstance;

    /**
     * The class lock is taken only while the instance is still null, and the test is repeated
     * inside the lock, so two threads that both pass the first test still create only one
     * instance.
     */
    public static DefaultCustomCallBack getInstance() {
        if (mInstance == null) {
            synchronized (DefaultCustomCallBack.class) {
                if (mInstance == null) {
                    mInstance = new DefaultCustomCallBack();
                }
            }
        }
        return mInstance;
    }

    /**
     * On success outparams becomes {code: 0, message: "success", data: {...}}. If a put fails, the
     * method returns false and no data is written, but process does not read the result.
     */
    private boolean init(String params, JSONObject outparams) {
        boolean flag = true;
        //返回支持的分享类型
        try {
            JSONObject data = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(0);
            array.put(1);
            data.put("supportSharePlatforms", array);

            JSONArray supportActions = new JSONArray();
            // Tells the page that share is the only supported action.
            supportActions.put(SHARE);
            data.put("supportActions", supportActions);
            data.put("appKey", NNFHybridSDK.getAppKey());
            data.put("secretKey", NNFHybridSDK.getSecertKey());
            outparams.put("code", 0);
            outparams.put("message", "success");
            outparams.put("data", data);
        } catch (JSONException e) {
            Log.e("eTest", e.getMessage());
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * @param data     格式：{"data": {}, "id":12}
     */
    private void nativeCallback(JsHelper jsHelper, String data) {
        try {
            // Takes, for example, {"data": {...}, "id": 12}. Id 12 selects the callback held by
            // JsHelper, and the inner data object is handed to it. If data or id is missing, a
            // JSONException is thrown and caught, so no callback runs.
            JSONObject jsonObject = new JSONObject(data);
            JSONObject packageData = jsonObject.getJSONObject("data"); //业务数据
            int callBackId = jsonObject.getInt("id");

            NativeCallBack callback = jsHelper.getOnlyOnce(callBackId);
            callback.handleJsResult(packageData);
        } catch (JSONException e) {
        }
    }

    private void openAD(Context context, String params) {
        try {
            JSONObject obj = new JSONObject(params);
            // Only url is read. If it is missing, getString throws and nothing opens.
            String url = obj.getString("url");
            DetailActivity.start(context, url);
        } catch (JSONException e) {

        }
    }

    private boolean openLink(Context context, String params) {
        try {
            JSONObject obj = new JSONObject(params);
            // parseJson catches its own field errors, so a partly filled HybridNewsInfo still
            // opens. Only params that are not valid JSON skip the start.
            HybridNewsInfo info = parseJson(context, obj);
            DetailActivity.start(context, info);
        } catch (JSONException e) {

        }
        return true;
    }

    /**
     * Has two modes. If search has a url, the result holds only that url. Otherwise the search
     * fields, the SDK keys and a device id are copied in order. A missing field stops the copy at
     * that point: a missing st, for example, leaves st, cid, unid and ctag null.
     */
    private HybridNewsInfo parseJson(Context ctx, JSONObject obj) {
        HybridNewsInfo info = new HybridNewsInfo();
        try {
            JSONObject search = obj.getJSONObject("search");
            //如果search里面有url，那么直接用url加载H5即可
            if (search.has("url")) {
                info.url = search.getString("url");
            } else {
                info.ak = NNFHybridSDK.getAppKey();
                info.dt = search.getString("dt");
                info.id = search.getString("id");
                info.info = search.getString("info");
                info.it = search.getString("it");
                info.p = search.getString("p");
                info.rid = search.getString("rid");
                info.sk = NNFHybridSDK.getSecertKey();
                info.st = search.getString("st");
                info.cid = search.getString("cid");
                // Uses the id set in the SDK, and derives one from the device only when none is
                // set.
                if (NNFHybridSDK.getUnidId() == null) {
                    info.unid = DeviceInfo.getUniqueID(ctx);
                } else {
                    info.unid = NNFHybridSDK.getUnidId();
                }


                //用于存listTag
                if (search.has("ctag"))
                    info.ctag = search.getString("ctag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    private boolean process(HybridView webView, String handle, String params, JSONObject outparams) {
        // A null handle makes the String switch throw NullPointerException. Unknown handles do
        // nothing.
        switch (handle) {
            case INIT:
                init(params, outparams);
                break;
            case SHARE:
                share(params, outparams);
                break;
            case OPEN_AD:
                openAD(webView.getContext(), params);
                break;
            case OPEN_LINK:
                openLink(webView.getContext(), params);
                break;
            case NATIVE_CALLBACK:
                nativeCallback(webView.getJsHelper(), params);
                break;
            case LOAD_ERROR:
                showBlankView(webView);
            default:
                break;
        }
        // Returns true for every handle, so BaseWebFragment never runs the default handler a
        // second time after this one.
        return true;
    }

    private void share(String params, JSONObject outparams) {
        String title = "";
        try {
            JSONObject obj = new JSONObject(params);
            title = obj.getString("title");
        } catch (JSONException e) {

        }
    }

    /**
     * 显示空白界面
     */
    private void showBlankView(HybridView webView) {
        webView.webViewListener.showBlankView();
    }

    @Override
    public boolean action(HybridView webview, String handle, String callvalue, JSONObject outforresule) {
        return process(webview, handle, callvalue, outforresule);
    }
}
