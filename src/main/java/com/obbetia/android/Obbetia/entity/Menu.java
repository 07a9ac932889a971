/*
 * Holds one menu entry's fields and derives image file names from its IMG path.
 */
package com.obbetia.android.Obbetia.entity;

import com.solnoro.utis.StringUtils;

public class Menu {
    public int RIGHTSID;
    public String NAME;
    public String IMG;
    public String ACTION;
    public String PATH;
    public int PARENTID;
    public int INDEXS;
    public int JUMP;
    public int STATUS;

    public int minImage;

    public int bigImage;

    public int bigImageh;

    public boolean permissions = true;

    /**
     * Strips "images/" and, while permissions holds (true by default), inserts "02" before every
     * dot, so "images/a.png" gives "a02.png". When StringUtils.isEmpty(IMG) holds, it returns an
     * empty string.
     */
    public String getIMG() {
        if (StringUtils.isEmpty(IMG)) {
            return "";
        } else {
            if (permissions) {
                return IMG.replace("images/", "").replace(".", "02.");
            } else {
                return IMG.replace("images/", "");
            }
        }

    }

    /**
     * Strips "images/" the same way but inserts "min" before every dot and ignores permissions, so
     * "images/a.png" gives "amin.png".
     */
    public String getMinImg() {
        if (StringUtils.isEmpty(IMG)) {
            return "";
        } else {
            return IMG.replace("images/", "").replace(".", "min.");
        }

    }
}
