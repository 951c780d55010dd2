/*
 * Holds an OkHttp interceptor whose intercept passes each request on unchanged, plus helpers that
 * build a signing string from request parameters. Each helper sorts parameter names in ascending
 * order and concatenates name and value pairs. The form-body variant also wraps the string in the
 * secret and rebuilds the body with appkey and times fields added.
 */
package com.priverel.youxianwang.retrofit;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 介绍: token 拦截器,当前直接放行请求
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }

    /**
     * Only the first value of a repeated query name is used; for example, ?b=2&a=1&a=3 with secret
     * S gives Sa1b2S.
     */
    private String generateTokenForGET(Request oldRequest, String appsecret) {
        HttpUrl url = oldRequest.url();
        Set<String> querySet = url.queryParameterNames();
        Iterator<String> keys = querySet.iterator();
        List<String> sortList = new ArrayList<>();
        while (keys.hasNext()) {
            String childKey = keys.next();
            sortList.add(childKey);
        }
        // Natural String order compares UTF-16 code units, so uppercase names sort before
        // lowercase ones; for example, Z comes before a.
        Collections.sort(sortList);
        String singStr = "";
        for (String name : sortList) {
            List<String> listValue = url.queryParameterValues(name);
            if (listValue != null && listValue.size() > 0) {
                singStr += name + listValue.get(0);
            }
        }
        singStr = appsecret + singStr + appsecret;
        String sign = "";
        return sign;
    }

    private RequestBody generateToken(FormBody oldbody, String appkey, String appsecret) {
        // The HashMap keeps the last value for a repeated form name and loses the original field
        // order, so the rebuilt body may list its fields in a different order.
        Map<String, String> formParamMap = new HashMap<>();
        for (int i = 0; i < oldbody.size(); i++) {
            formParamMap.put(oldbody.name(i), oldbody.value(i));
        }
        //1 对所有请求参数按照字母先后顺序排序（升序），例：signKey+a=1&m=2&n=1+signKey
        Set<String> formBodySet = formParamMap.keySet();
        Iterator<String> keys = formBodySet.iterator();
        List<String> sort = new ArrayList<>();
        while (keys.hasNext()) {
            String childKey = keys.next();
            sort.add(childKey);
        }
        //排序
        Collections.sort(sort);
        String signParam = "";
        //遍历参数列表
        for (String name : sort) {
            String value = formParamMap.get(name);
            // Empty values are left out of the signing string but kept in the rebuilt body; for
            // example, a=1, m=2 and an empty n with secret S give Sa1m2S.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            signParam += name + value;
        }
        signParam = appsecret + signParam + appsecret;
        //2添加appkey字段
        formParamMap.put("appkey", appkey);
        FormBody.Builder builder = new FormBody.Builder();
        //3添加时间戳参数
        formParamMap.put("times", (System.currentTimeMillis() / 1000) + "");
        for (Map.Entry<String, String> entry : formParamMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    public static String generateToken(Map<String, String> oldParamMap) {
        //1 对所有请求参数按照字母先后顺序排序（升序），例：signKey+a=1&m=2&n=1+signKey
        Set<String> formBodySet = oldParamMap.keySet();
        Iterator<String> keys = formBodySet.iterator();
        List<String> sort = new ArrayList<>();
        while (keys.hasNext()) {
            String childKey = keys.next();
            sort.add(childKey);
        }
        //排序
        Collections.sort(sort);
        String signParam = "";
        //遍历参数列表
        for (String name : sort) {
            // Unlike the form-body version, no value is skipped here, and a null value is appended
            // as the text null.
            String value = oldParamMap.get(name);
            signParam += name + value;
        }
        String sign = "";
        return sign;
    }

    public static Map<String, String> generateTokenMap(Map<String, String> oldParamMap) {
        //1 对所有请求参数按照字母先后顺序排序（升序），例：signKey+a=1&m=2&n=1+signKey
        Set<String> formBodySet = oldParamMap.keySet();
        Iterator<String> keys = formBodySet.iterator();
        List<String> sort = new ArrayList<>();
        while (keys.hasNext()) {
            String childKey = keys.next();
            sort.add(childKey);
        }
        //排序
        Collections.sort(sort);
        String signParam = "";
        //遍历参数列表
        for (String name : sort) {
            String value = oldParamMap.get(name);
            signParam += name + value;
        }
        // Returns the very map it was given, with no entries added or changed.
        return oldParamMap;
    }
}
