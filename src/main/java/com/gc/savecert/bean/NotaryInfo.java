/*
 * Wraps the reply's data array. getData returns null when the key is missing and otherwise the
 * same mutable list, not a copy.
 */
package com.gc.savecert.bean;

import java.util.ArrayList;

/**
 * The cooperating notary offices shown on the home page, read with fastjson from the raw reply
 * body {data:[{notarialName}]}.
 */
public class NotaryInfo {
    private ArrayList<NotaryItem> data;

    public ArrayList<NotaryItem> getData() {
        return data;
    }

    public void setData(ArrayList<NotaryItem> data) {
        this.data = data;
    }

    /**
     * Must be a static nested class with a no-argument constructor for fastjson to create items.
     * notarialName is null when it is missing.
     */
    public static class NotaryItem {
        private String notarialName;

        public String getNotarialName() {
            return notarialName;
        }

        public void setNotarialName(String notarialName) {
            this.notarialName = notarialName;
        }
    }
}
