/*
 * Plain data holder of public string fields, set and read directly, with no methods or checks.
 */
package com.obbetia.android.Obbetia.entity;

public class Czy {
    public String CZY01;
    public String CZY04;
    public String CZY07;
    public String GZZ01;
    public String GSXX01;
    public String BM01;
    public String RYXX01;
    public String IMEI;
    public String USERTYPE;
    public String SPBMDZ99;
    // 服务网点
    public String FWWD01;
}
