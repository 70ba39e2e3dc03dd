/*
 * Turns xUtils string request callbacks into typed results with shared error handling. onSuccess
 * parses the envelope and routes it to updateSuccess or updateFaild, and onFailure maps the
 * transport error text to a localized message for updateHttpError. Both failure paths close the
 * waiting dialog of the BaseActivity or BaseFragment given and show a toast. Subclasses must
 * implement updateSuccess and may override the failure hooks, as LocbestService does.
 */
package com.velritor.locbest.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.activity.BaseActivity;
import com.velritor.locbest.fragment.BaseFragment;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the body as an envelope of status, msg, errorcode and data. Status "0" calls
 * updateSuccess with data converted to T, any other status calls updateFaild, and a body that is
 * no JSON object calls onFailure. Only one of context or fragment is set, depending on which
 * constructor was used.
 */
public abstract class HttpRequestCallBack<T> extends RequestCallBack<String> {

    private Context context ;
    private Fragment fragment;
    private Class<T> responseClass;

    public HttpRequestCallBack(Context context,Class<T> responseClass){
        this.context =context;
        this.responseClass =responseClass;
    }

    public HttpRequestCallBack(Fragment fragment,Class<T> responseClass){
        this.fragment=fragment;
        this.responseClass =responseClass;
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        LogUtils.d("接口调用失败onFailure()--" + this.getRequestUrl() + "-->" + msg);
        // Matching is by substring and in this order. A message containing
        // "ConnectTimeoutException" gives time_out, one containing "refused" gives
        // network_not_exist, and anything else gives network_request_failure.
        if (msg.contains(ConnectTimeoutException.class.getSimpleName())) {
            updateHttpError(LocbestAplication.getContext().getResources().getText(R.string.time_out).toString());
        } else if (msg.indexOf("refused") > -1) {
            updateHttpError(LocbestAplication.getContext().getResources().getText(R.string.network_not_exist).toString());
        } else {
            updateHttpError(LocbestAplication.getContext().getResources().getText(R.string.network_request_failure).toString());
        }
    }

    public abstract void updateSuccess(T t);

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.d("接口调用成功onSuccess()--" + this.getRequestUrl() + "-->" + responseInfo.result);
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            String status =jsonObject.optString("status");
            String msg = jsonObject.optString("msg");
            String err=jsonObject.optString("errorcode");
            // optString yields an empty string, not null, for an absent key, so the null check
            // below always passes and a missing data field goes on as an empty string.
            String data = jsonObject.optString("data");


            HTTPResponse<T> response = new HTTPResponse<T>();
            response.setStatus(status);
            response.setErrorcode(err);
            response.setMsg(msg);
            if (data != null) {
                // When T is String the data text is handed over unparsed; LocbestService's area
                // request relies on this and parses the JSON array itself.
                if(responseClass.isAssignableFrom(String.class)){
                    //则不需要解析Json
                    response.setData((T)data);
                }else{
                    response.setData(GsonUtil.json2T(data, responseClass));
                }
            }
            // Only an exact "0" counts as success. For example, status "1" with an empty errorcode
            // calls updateFaild("1", msg), while errorcode "02" calls updateFaild("02", msg) and
            // shows the low-stock toast.
            if (TextUtils.equals(response.getStatus(), "0")) {
                updateSuccess(response.getData());
            } else {
                LogUtils.e(response.getStatus() + ":" + response.getMsg());
                String errorCode ;
                if(!StringUtils.isEmpty(response.getErrorcode())){
                    errorCode=response.getErrorcode();
                }else{
                    errorCode=response.getStatus();
                }
                updateFaild(errorCode, response.getMsg());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object goes to onFailure with e.toString(). That text gets
            // the generic failure message unless it happens to contain one of the matched words.
            onFailure(new HttpException(e), e.toString());
        }

    }


    /**
     * Codes "01", "02" and "03" map to the sold-out, low-stock and off-shelf strings. Any other
     * code shows the server msg, or the unknown-error string when msg is empty. An override skips
     * the dialog closing and toasts unless it calls super.
     */
    public void updateFaild(String status, String msg) {
        //错误后关闭loadding
        if(context instanceof BaseActivity){
            ((BaseActivity)context).hideWaitingDialog();
        }
        // Only one of context and fragment is set, and instanceof is false for null, so neither
        // branch needs a null check.
        if(fragment instanceof BaseFragment){
            ((BaseFragment)fragment).hideWaitingDialog();
        }

        if (TextUtils.equals("02", status)) {
            //库存不足
            AlertToast.alert(R.string.error_lowstocks);
        } else if (TextUtils.equals("01", status)) {
            //无货
            AlertToast.alert(R.string.error_soldout);
        } else if (TextUtils.equals("03", status)) {
            //已经下架
            AlertToast.alert(R.string.error_offshelf);
        } else {
            if (!TextUtils.isEmpty(msg))
                AlertToast.alert(msg);
            else
                AlertToast.alert(R.string.validator_unkonw_error);
        }

    }

    /**
     * Receives transport failures from onFailure; overriding it also drops the dialog closing.
     */
    public void updateHttpError(String msg) {
        //关闭loadding
        if(context instanceof BaseActivity){
            ((BaseActivity)context).hideWaitingDialog();
        }
        if(fragment instanceof BaseFragment){
            ((BaseFragment)fragment).hideWaitingDialog();
        }

        AlertToast.alert(msg);

    }
}
