/*
 * Unwraps a Response envelope in an Rx map step. A null or not-ok response becomes a
 * ResponseException; otherwise the payload is returned, and its token is saved first when the
 * payload is an AuthResponse.
 */
package com.allaren.dinosaur.network.mapper;

import com.allaren.dinosaur.network.exception.ResponseException;
import com.allaren.dinosaur.network.model.AuthResponse;
import com.allaren.dinosaur.network.model.Response;
import com.allaren.dinosaur.storage.UserSession;

import rx.functions.Func1;

// map Response<T> to T
public class ResponseMapper<T> implements Func1<Response<T>, T> {

    @Override
    public T call(Response<T> response) {
        return extractData(response);
    }

    public T extractData(Response<T> originResponse) {
        if (originResponse == null) {
            // -100 is neither 404 nor 5xx, so a ToastSubscriber with showError on displays this
            // message text.
            throw new ResponseException(-100, "数据异常");
        }
        if (!originResponse.isOk()) {
            throw new ResponseException(originResponse.getCode(), originResponse.getInfo());
        }

        T result = originResponse.getData();
        if (result instanceof AuthResponse) {
            AuthResponse authResponse = (AuthResponse) result;
            if (authResponse.getToken() != null)
                UserSession.saveToken(authResponse.getToken());
        }
        return result;
    }

}
