// Stand-in for the HMS task library's completion listener (no registry serves it).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
