package com.syvolin.cloud.google_billing.http;

@kotlin.Metadata(k = 1, mv = {1, 6, 0}, d1 = {"\0.\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010$\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J*\u0010\u0002\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00050\u00040\u00032\u0014\b\u0001\u0010\u0006\u001a\u000e\u0012\u0004\u0012\u00020\b\u0012\u0004\u0012\u00020\b0\u0007H\'J\u001e\u0010\t\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\n0\u00040\u00032\b\b\u0001\u0010\u000b\u001a\u00020\fH\'\u00a8\u0006\r"}, d2 = {"Lcom/syvolin/cloud/google_billing/http/BillingApi;", "", "getSkuList", "Lio/reactivex/Observable;", "Lcom/syvolin/base/http/Response;", "Lcom/syvolin/cloud/google_billing/bean/SkuListInfo;", "map", "", "", "googlePlayAck", "Lcom/google/gson/JsonElement;", "namepack", "Lcom/syvolin/cloud/google_billing/http/googlePlayAckBody;", "cloudBiz_release"}, xi = 48)
public interface BillingApi {
    
    @retrofit2.http.GET("/orderpay/v8/product/list")
    public abstract io.reactivex.Observable<com.syvolin.base.http.Response<com.syvolin.cloud.google_billing.bean.SkuListInfo>> getSkuList(@retrofit2.http.QueryMap()
    java.util.Map<java.lang.String, java.lang.String> map);
    
    @retrofit2.http.Headers({"Content-Type: application/json;charset=UTF-8"})
    @retrofit2.http.POST("/orderpay/v8/google/play/autorenew/ack")
    public abstract io.reactivex.Observable<com.syvolin.base.http.Response<com.google.gson.JsonElement>> googlePlayAck(@retrofit2.http.Body()
    com.syvolin.cloud.google_billing.http.googlePlayAckBody namepack);
}
