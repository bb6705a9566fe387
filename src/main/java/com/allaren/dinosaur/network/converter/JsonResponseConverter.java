/*
 * Turns a Retrofit response body into the endpoint's declared type. The whole body text is read
 * first, then either wrapped raw in a StringResponse or parsed by fastjson against the stored
 * Type.
 */
package com.allaren.dinosaur.network.converter;

import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSON;
import com.allaren.dinosaur.network.model.StringResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {

    private final Type type;

    public JsonResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        BufferedSource source = Okio.buffer(responseBody.source());
        // The whole body is read into memory as UTF-8; the source is closed even if reading fails.
        String body;
        try {
            body = source.readUtf8();
        } finally {
            source.close();
        }
        T result = null;
        // Identity comparison against the exact class, so only endpoints declared to return
        // StringResponse itself skip JSON parsing and get the unparsed text.
        if (type == StringResponse.class) {
            result = (T) new StringResponse(body);
        } else
            result = JSON.parseObject(body, type);
        return result;
    }
}
