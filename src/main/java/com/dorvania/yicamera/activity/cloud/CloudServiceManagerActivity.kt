/*
 * After the base activity's requestSuccess hook runs, checks the selected devices for a
 * conflicting backup service and stops cloud service on the devices that conflict. requestSuccess
 * starts the chain. loadDeviceInfos asks DeviceManager for each device's server status, and its
 * callback picks out the conflicting uids. resolveConflicts then queries each of those uids
 * through CloudManager and zips the results into DeviceCloudStopper. It finally shows a prompt on
 * the main thread.
 */
package com.dorvania.yicamera.activity.cloud

import android.os.Bundle
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.CloudStatusInfo
import com.dorvania.yicamera.device.DeviceManager
import com.dorvania.yicamera.network.callback.ResponseCallback
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.SimpleObserver
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CloudServiceManagerActivity : CloudManagementServiceManageActivity() {

    private fun queryServiceState(uid: String): Observable<DeviceCloudInfo> {
        return CloudManager.getInstance().queryDeviceCloudInfo(uid)
    }

    private fun loadDeviceInfos(uids: List<String>): Observable<CloudStatusInfo> {
        // The request is sent only when this Observable is subscribed. Its results are handled
        // inside the callback rather than passed to the emitter.
        return Observable.create { emitter: ObservableEmitter<CloudStatusInfo> ->
            DeviceManager.getInstance().queryServerDeviceInfo(uids, object : ResponseCallback<List<CloudStatusInfo>> {
                override fun onFailure(resultCode: Int, failResult: Bundle?) {
                    dismissLoading()
                }

                override fun onSuccess(resultCode: Int, data: List<CloudStatusInfo>) {
                    // Collect the devices whose cloud service is flagged as conflicting
                    val conflictUids = ArrayList<String>()
                    for (cloudStatusInfo in data) {
                        // A device counts as conflicting only when it has a backupService whose
                        // state equals 1. Devices without a backupService are skipped.
                        if (cloudStatusInfo.backupService != null && cloudStatusInfo.backupService.state == 1) {
                            conflictUids.add(cloudStatusInfo.mDid)
                        }
                    }
                    // With no conflict there is nothing to stop, so the loading indicator shown in
                    // requestSuccess ends here.
                    if (conflictUids.isNotEmpty()) {
                        resolveConflicts(conflictUids)
                    } else {
                        dismissLoading()
                    }
                }
            })
        }
    }

    private fun resolveConflicts(uids: List<String>) {
        val fetches = ArrayList<Observable<DeviceCloudInfo>>()
        for (uid in uids) {
            fetches.add(queryServiceState(uid))
        }
        // zip waits until every query has produced an item, then calls DeviceCloudStopper with
        // them. For uids [a, b], cloud service is stopped on a and b only after both queries emit.
        // subscribeOn runs the queries on the io scheduler, observeOn brings the result back to
        // the main thread, and AutoDispose ends the subscription with the activity scope.
        Observable.zip(fetches, DeviceCloudStopper(uids))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : SimpleObserver<Any>() {
                // A failure in any single query ends the whole zip with an error, and the
                // indicator is dismissed.
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    dismissLoading()
                }

                // Reached after DeviceCloudStopper has run. The prompt's button listener does
                // nothing.
                override fun onNext(result: Any) {
                    dismissLoading()
                    helper.showMessageDialog(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt2,
                        R.string.ok, NoOpDialogListener())
                }
            })
    }

    /**
     * Hides the indicator first, then shows it again only when at least one uid is selected. With
     * no selection, nothing further happens.
     */
    override fun requestSuccess() {
        dismissLoading()
        val uids = mSelectedUidMap.toList()
        if (uids.isNotEmpty()) {
            showLoading()
            loadDeviceInfos(uids)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
        }
    }
}
