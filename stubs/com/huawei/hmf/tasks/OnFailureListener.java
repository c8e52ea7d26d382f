// Stand-in for the HMS task library's failure listener (no registry serves it).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
