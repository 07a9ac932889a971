/*
 * Plain holder of version-check fields: a numeric VERSION, url, type and desc.
 */
package com.obbetia.android.Obbetia.entity;

public class Versionobj {
    public int VERSION;
    public String url;
    public String poject;
    public int type;
    public String desc;
}
