/*
 * Used as an OkGo callback through a subclass with a concrete type argument. convertResponse reads
 * the whole body on the network side, and the one-argument onError turns any failure into a
 * message and a code for the overridable two-argument form.
 */
package com.mibelix.common.http.callback;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.mibelix.common.http.Convert;
import com.mibelix.common.http.interceptor.HandleErrorInterceptor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the answer's body into the subclass's type argument; every failure reaches
 * onError(message, code).
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // Needs a direct subclass with a concrete argument: new
        // JsonCallback<LzyResponse<String>>(){} yields LzyResponse<String>, while a raw subclass
        // fails this cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T body = Convert.fromJson(response.body().string(), type);
        // Gson returns null for an empty body, so that case becomes an error instead of a null
        // success.
        if (body == null) throw new IllegalStateException("empty answer");
        return body;
    }

    @Override
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        // A 404 answer gives code 404. A timeout or a parse failure is not a status exception and
        // gives -1.
        int code = exception instanceof HandleErrorInterceptor.HttpStatusException
                ? ((HandleErrorInterceptor.HttpStatusException) exception).code : -1;
        onError(exception.getMessage(), code);
    }

    public void onError(String message, int code) {
    }
}
