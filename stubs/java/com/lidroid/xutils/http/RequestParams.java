// Stand-in for xUtils (com.lidroid.xutils): form fields and headers of one HttpUtils request; a name may be added several times.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<String[]> headers = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Name/value pairs in the order added. */
    public List<String[]> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }

    /** Name/value pairs in the order added. */
    public List<String[]> getHeaders() {
        return Collections.unmodifiableList(headers);
    }
}
