/*
 * Generic envelope for the app server's replies, made of a status code, an info message and a
 * payload of type T.
 */
package com.allaren.dinosaur.network.model;

import android.support.annotation.Keep;

@Keep
public class Response<T> {

    private int code;
    private String info;
    private T data;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Only code 200 counts as success; any other code, including other 2xx values such as 201, is
     * a failure.
     */
    public boolean isOk() {
        return code==200;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", info='" + info + '\'' +
                ", data=" + data +
                '}';
    }
}
