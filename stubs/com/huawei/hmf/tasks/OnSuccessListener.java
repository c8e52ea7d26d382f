// Stand-in for the HMS task library's success listener (no registry serves it).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
