// Stands for Huawei's task library success listener (not served by the registry), under the short
// name its callers use.
package com.huawei.a.a;

public interface i<T> {
    void a(T result);
}
