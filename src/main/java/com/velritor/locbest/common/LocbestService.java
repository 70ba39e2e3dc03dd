/*
 * A started, unbound service that runs one task per start intent, chosen by "start_service_flag".
 * Flag 0 refreshes cached area data into the database, 1 stores a client id, 2 asks the server
 * whether the saved user is still known, and 3 logs out locally. The two network tasks post
 * asynchronously through xUtils HttpUtils with the Authorization header from CommonUtils, and
 * their results arrive in HttpRequestCallBack subclasses. State is shared through the
 * "global_preference" store and GlobalConfig.
 */
package com.velritor.locbest.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.DateUtil;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class LocbestService extends Service {

    private final static String TAG = LocbestService.class.getSimpleName();

    /**
     * Created only in case 0 and used later by the area callback, which is only sent from that
     * same case.
     */
    private DbUtils dbUtils;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may hand over a null intent when it restarts the service; no task runs then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // 启动类型
        int startFlag = intent.getIntExtra("start_service_flag", 0);
        switch (startFlag) {
            case 0:
                dbUtils = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());
                String cacheTime = PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "city_cacheTime");
                // Area data is requested when no cache time is stored, or when more days than
                // GlobalConfig.LOGIN_CACHE_TIME have passed since the stored date (yyyyMMdd).
                if(!TextUtils.isEmpty(cacheTime)) {
                    // The stored value is the one written after a successful save. A difference of
                    // 15 keeps the cache, while 16 triggers a reload.
                    long diffTime = DateUtil.getDifferTime(cacheTime, DateUtil.getCurrentTime());
                    if (diffTime > GlobalConfig.LOGIN_CACHE_TIME) {
                        getAllAreaRequest();
                    }
                }else{
                    getAllAreaRequest();
                }
                break;
            case 1:
                String clientid = intent.getStringExtra("clientid");
                doUpdateClient(clientid);
                break;
            case 2:
                checkOnline();
                break;
            case 3:
                doLogout();
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void doUpdateClient(String clientId) {
        PreferenceHelper.write(LocbestAplication.getContext(), "global_preference", "client_id", clientId);
    }

    private void checkOnline() {
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        // The Service is passed as context. It is not a BaseActivity, so no dialog is closed, and
        // transport failures still reach updateHttpError's toast.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/user_info.php", params,
                new HttpRequestCallBack<String>(this, String.class) {
                    @Override
                    public void updateSuccess(String result) {
                    }

                    @Override
                    public void updateFaild(String status, String msg) {
                        // 商城已不认识该用户
                        sendBroadcast(new Intent("login.in.view"));
                    }
                });
    }

    private void doLogout() {
        // Marks the user logged out in preferences and clears the cached user, both in memory and
        // in the stored id and name.
        PreferenceHelper.write(LocbestAplication.getContext(), "global_preference", "login_status", false);
        GlobalConfig.getInstance().clearUserData();
    }

    /*
     获取所有地区数据
     */
    private void getAllAreaRequest() {
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/city.php", params,
                new HttpRequestCallBack<String>(this, String.class) {
                    @Override
                    public void updateSuccess(String result) {
                        // result is the raw data text, since T is String and HttpRequestCallBack
                        // skips parsing for it.
                        List<CityModel.AreaModel> list = GsonUtil.json2Collection(result, new TypeToken<List<CityModel.AreaModel>>(){}.getType());
                        try {
                            dbUtils.saveAll(list);
                            // Both flags are written only after saveAll succeeds. A DbException
                            // leaves the old cache time, so the next start with flag 0 requests
                            // the data again.
                            PreferenceHelper.write(LocbestAplication.getContext(), "global_preference", "save_all_area", true);
                            PreferenceHelper.write(LocbestAplication.getContext(), "global_preference", "city_cacheTime", DateUtil.getCurrentTime());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



}
