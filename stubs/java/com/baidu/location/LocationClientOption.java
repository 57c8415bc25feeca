// Stand-in for Baidu location's options (com.baidu.location.LocationClientOption): only onceLocation is used
// (the stand-in client gives no address, POI list or Baidu coordinates).
package com.baidu.location;

public class LocationClientOption {
    private boolean isNeedAddress;
    private boolean needNewVersionRgc;
    boolean onceLocation;
    private boolean isNeedLocationPoiList;
    private String addrType;
    private String coorType;

    /**
     * Stored and never read here; Baidu's client uses it to add an address to each fix.
     */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
        this.needNewVersionRgc = needNewVersionRgc;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
