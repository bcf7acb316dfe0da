// Stands for Huawei's task library failure listener (not served by the registry), under the short
// name its callers use.
package com.huawei.a.a;

public interface h {
    void a(Exception e);
}
