/*
 * Receives database version changes and leaves the tables as they are, since onUpgrade has an
 * empty body.
 */
package com.velritor.locbest.common;

import com.lidroid.xutils.DbUtils;

public class FrameDbUpgradeListener implements DbUtils.DbUpgradeListener{

    /**
     * 数据库升级时调用
     */
    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
    }
}
