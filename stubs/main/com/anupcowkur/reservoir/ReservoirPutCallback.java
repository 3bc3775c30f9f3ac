// Stand-in for Reservoir's put callback (com.anupcowkur.reservoir): told on the main thread
// whether Reservoir.putAsync stored the value.
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {
    void onSuccess();

    void onFailure(Exception e);
}
