/*
 * Plain holder pairing an id and a name with an image resource id and an image path.
 */
package com.obbetia.android.Obbetia.entity;

public class Module {
    public int id;
    public int imgResId;
    public String name;
    public String imgPath;
}
