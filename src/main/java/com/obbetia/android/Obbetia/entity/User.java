/*
 * Plain holder of a user's profile fields, read and written directly, with no methods.
 */
package com.obbetia.android.Obbetia.entity;

public class User {
    public String FGS01;
    public String BM02;
    public String RYXX02;
    public String JOBNAME;
    public String COMPANYNAME;
    public String PICTURE;
    public int BM09;
    public String PHONE;

    //保存业务员对应供应商代码
    public String BMDZ99;
}
