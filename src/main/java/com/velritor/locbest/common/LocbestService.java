package com.velritor.locbest.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.utils.DateUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.lidroid.xutils.DbUtils;

/**
 * Started, not bound. The start_service_flag extra picks the work: 0 area data, 1 client id, 2
 * online check, 3 logout.
 */
public class LocbestService extends Service {

    private final static String TAG = LocbestService.class.getSimpleName().toString();

    private DbUtils dbUtils;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent when it restarts a sticky service; nothing is
        // dispatched then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // 启动类型
        int startFlag = intent.getIntExtra("start_service_flag", 0);
        // A missing extra defaults to 0, so a plain start checks area data.
        switch (startFlag) {
            case 0:
                dbUtils = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());
                String cacheTime = PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "city_cacheTime");
                // Area data is requested when no cache time is stored, or when the elapsed time
                // exceeds the stored value.
                if(!TextUtils.isEmpty(cacheTime)) {
                    long DiffTime = DateUtil.getDifferTime(cacheTime, DateUtil.getCurrentTime());
                    long cycleTime =  Long.valueOf(cacheTime);
                    if (DiffTime > cycleTime) {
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
    }

    private void checkOnline() {
    }

    private void doLogout() {
    }

    /*
     获取所有地区数据
     */
    private void getAllAreaRequest() {
    }



}
