// Stand-in for the HMS task library's task factory (no registry serves it): how the other stand-ins finish their tasks.
package com.huawei.hmf.tasks;

/** Creates finished tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> fromResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> fromException(Exception exception) {
        return new Task<>(null, exception);
    }
}
