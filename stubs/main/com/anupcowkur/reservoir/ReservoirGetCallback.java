// Stand-in for Reservoir's get callback (com.anupcowkur.reservoir): given on the main thread the
// value Reservoir.getAsync read (null when nothing is kept under the key), or the failure.
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {
    void onSuccess(T myObject);

    void onFailure(Exception e);
}
