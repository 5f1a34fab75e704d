// Stand-in for the Baidu location SDK (a device plus Baidu's server): the listener the client calls.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
