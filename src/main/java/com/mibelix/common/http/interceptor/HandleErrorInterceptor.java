/*
 * An OkHttp interceptor that turns any status outside 200 to 299 into an IOException subclass
 * carrying the numeric code, which JsonCallback reads back for onError.
 */
package com.mibelix.common.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * An answer that is not 2xx fails the call with its status.
 */
public class HandleErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            // Closed before throwing, because no caller ever receives this response to close it.
            response.close();
            throw new HttpStatusException(response.code(), response.message());
        }
        return response;
    }

    public static class HttpStatusException extends IOException {
        public final int code;

        HttpStatusException(int code, String message) {
            // The message combines code and reason, for example "404 Not Found".
            super(code + " " + message);
            this.code = code;
        }
    }
}
