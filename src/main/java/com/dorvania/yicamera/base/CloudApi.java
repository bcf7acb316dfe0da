package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.CloudInfo;
import com.dorvania.yicamera.bean.CloudStorageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud calls of the purchase screens that choose a service's type and time, on this
 * version's {@link CloudOrderRepository}: the products on sale, whether the camera may take the
 * free trial, and its cloud service (until when it runs).
 */
public class CloudApi {

    public static String getRegion() {
        return CloudOrderRepository.getRegion();
    }

    /** The products on sale in the region, one list: by upload type, days of recording, then term. */
    public static void getProductList(String region, final CloudOrderRepository.ResultCallback<List<CloudStorageInfo>> callback) {
        CloudOrderRepository.queryProducts("", "", region, new CloudOrderRepository.ResultCallback<List<List<List<CloudStorageInfo>>>>() {
            @Override
            public void onResult(boolean success, int responseCode, List<List<List<CloudStorageInfo>>> groups) {
                List<CloudStorageInfo> products = new ArrayList<>();
                if (success) {
                    for (List<List<CloudStorageInfo>> type : groups) {
                        for (List<CloudStorageInfo> terms : type) {
                            products.addAll(terms);
                        }
                    }
                }
                callback.onResult(success, responseCode, products);
            }
        });
    }

    /** Whether the camera's buyer may still take the free trial. */
    public static void getServiceTypeStatus(String uid, CloudOrderRepository.ResultCallback<Boolean> callback) {
        CloudOrderRepository.checkFreeTrial(uid, callback);
    }

    /** The camera's cloud service as the server holds it (its end time: a bought term starts there). */
    public static void getFreeUseStatus(String uid, CloudOrderRepository.ResultCallback<CloudInfo> callback) {
        CloudOrderRepository.queryCloudInfo(uid, callback);
    }
}
