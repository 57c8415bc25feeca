// Stand-in for Baidu location's listener (com.baidu.location.BDAbstractLocationListener).
package com.baidu.location;

/**
 * Baidu's listener also has optional hooks such as onLocDiagnosticMessage, which are absent here.
 */
public abstract class BDAbstractLocationListener {
    /** location is null when no fix is available. */
    public abstract void onReceiveLocation(BDLocation location);
}
