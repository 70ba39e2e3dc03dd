// Stand-in for xUtils (com.lidroid.xutils): the answer HttpUtils hands to RequestCallBack.onSuccess (the body text in result).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
