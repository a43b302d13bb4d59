// Stand-in for Google Play services Tasks: an already-completed task holding either a result or
// the exception it failed with.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception failure;

    /** A task that succeeded with result (failure null) or failed with failure. */
    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /**
     * The result; a failure of the given type is thrown as it is, any other failure wrapped in an
     * IllegalStateException.
     */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (failure == null) {
            return result;
        }
        if (exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        // The real Task throws RuntimeExecutionException in this case, not IllegalStateException.
        throw new IllegalStateException(failure);
    }
}
