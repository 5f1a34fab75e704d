// Stand-in for the Baidu location SDK: one scheduled delivery of the LocationClient stand-in.
package com.baidu.location;

final class LocationTick implements Runnable {
    private final LocationClient client;

    LocationTick(LocationClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.deliver();
    }
}
