// Stand-in for the Baidu location SDK (a device plus Baidu's server): the client's options.
// Only the scan span is used by the stand-in; the other settings are for Baidu's server.
package com.baidu.location;

public class LocationClientOption {
    String serviceName;
    boolean openGps;
    String coorType;
    String addrType;
    int priority;
    String prodName;
    int scanSpan;
    boolean disableCache;
    int poiNumber;
    int poiDistance;
    boolean poiExtraInfo;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void setPoiDistance(int poiDistance) {
        this.poiDistance = poiDistance;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        this.poiExtraInfo = poiExtraInfo;
    }
}
