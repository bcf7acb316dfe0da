// Stands for the Tencent GDT ad SDK (com.qq.e, not served): an ad service, a plain stand-in with
// only the members the app calls. Asked before a download ad starts its download.
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
