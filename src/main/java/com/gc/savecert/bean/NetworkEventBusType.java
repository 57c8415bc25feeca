/*
 * Immutable message: the type is set once in the constructor and has no setter.
 */
package com.gc.savecert.bean;

/**
 * EventBus message for connectivity changes: 0 no network, 1 network back, 11 mobile network,
 * 12 Wi-Fi.
 */
public class NetworkEventBusType {
    private int type;

    public NetworkEventBusType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
