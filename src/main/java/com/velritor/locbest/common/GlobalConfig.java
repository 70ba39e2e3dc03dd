/*
 * Holds app-wide settings in a single eagerly created instance: the xUtils DAO configuration,
 * built on first request, and the logged-in user. The private constructor restores that user from
 * the "global_preference" store when a user_id is saved there. saveUserData writes id, phone and
 * name to preferences and then updates the in-memory user, while clearUserData removes id and name
 * and sets the user to null. LocbestService opens its database through getGlobalDaoConfig.
 */
package com.velritor.locbest.common;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.model.LoginUserModel;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.lidroid.xutils.DbUtils;

public class GlobalConfig {

    public final static int DBVERSION = 1;//当前数据库的版本
    public final static String DBNAME_GLOBAL = "locbest";//数据库名称
    //登录用户信息缓存的时间
    public final static int LOGIN_CACHE_TIME = 15;


    private DbUtils.DaoConfig globalDaoConfig;
    /**
     * Built when the class is first used, so the constructor's preference read happens at that
     * moment and needs the application context to be ready.
     */
    private static GlobalConfig instance = new GlobalConfig();
    private LoginUserModel loginUserModel;

    public static GlobalConfig getInstance() {
        return instance;
    }

    private GlobalConfig() {
        // In a freshly constructed instance the field is still null, so the restore runs on every
        // construction.
        if (loginUserModel == null) {
            getUserData();
        }
    }

    public DbUtils.DaoConfig getGlobalDaoConfig() {
        // setGlobalDaoConfig can replace the cached value; passing null makes the next call build
        // the default config again.
        if (globalDaoConfig == null) {
            globalDaoConfig = new DbUtils.DaoConfig(LocbestAplication.getContext());
            globalDaoConfig.setDbName(DBNAME_GLOBAL);
            globalDaoConfig.setDbUpgradeListener(new FrameDbUpgradeListener());
            globalDaoConfig.setDbVersion(DBVERSION);
        }

        return globalDaoConfig;
    }

    public void setGlobalDaoConfig(DbUtils.DaoConfig globalDaoConfig) {
        this.globalDaoConfig = globalDaoConfig;
    }

    public LoginUserModel getLoginUserModel() {
        return loginUserModel;
    }

    public void setLoginUserModel(LoginUserModel loginUserModel) {
        this.loginUserModel = loginUserModel;
    }

    /**
     * 保存用户数据信息
     */
    public void saveUserData(LoginUserModel user) {
        PreferenceHelper.write(LocbestAplication.getContext(), "global_preference", "user_id", user.getUser_id());
        PreferenceHelper.write(LocbestAplication.getContext(), "global_preference", "mobile_phone", user.getMobile_phone());
        PreferenceHelper.write(LocbestAplication.getContext(), "global_preference", "user_name", user.getUser_name());

        setLoginUserModel(user);
    }

    /**
     * 获取缓存的用户信息
     */
    private void getUserData() {
        String userId = PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id");
        // With no stored user_id, loginUserModel stays null, which callers see as no logged-in
        // user.
        if (!StringUtils.isEmpty(userId)) {
            loginUserModel = new LoginUserModel();
            String userName = PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_name");
            String mobile = PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "mobile_phone");
            loginUserModel.setUser_id(userId);
            loginUserModel.setUser_name(userName);
            loginUserModel.setMobile_phone(mobile);
        }
    }

    /**
     * 清除缓存的用户信息
     */
    public void clearUserData() {
        PreferenceHelper.remove(LocbestAplication.getContext(), "global_preference", "user_id");
        PreferenceHelper.remove(LocbestAplication.getContext(), "global_preference", "user_name");
        // Only user_id and user_name are removed, but getUserData keys on user_id alone, so the
        // user is no longer restored on the next start.
        setLoginUserModel(null);
    }

}
