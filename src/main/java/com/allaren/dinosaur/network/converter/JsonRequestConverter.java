/*
 * Serializes any outgoing Retrofit body object to JSON with fastjson and wraps it as a UTF-8 JSON
 * request body.
 */
package com.allaren.dinosaur.network.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.allaren.base.tools.Logger;

import retrofit2.Converter;

public class JsonRequestConverter<T> implements Converter<T, RequestBody> {

    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(T value) {
        // Logs the object's own toString, not the JSON text, so the log shows whatever that class
        // prints.
        Logger.debug("参数请求：" + value.toString());
        // The empty feature array keeps fastjson's default serialization settings.
        return RequestBody.create(JSON_MEDIA_TYPE,
                JSON.toJSONString(value, new SerializerFeature[0]));
    }
}
