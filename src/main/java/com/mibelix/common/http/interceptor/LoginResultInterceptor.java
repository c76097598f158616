package com.mibelix.common.http.interceptor;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.mibelix.common.utils.SPUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the Authorization header of an answer: saved for the next start and sent on later requests.
 */
public class LoginResultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String authorization = response.header("Authorization");
        if (authorization != null) {
            SPUtils.setString(OkGo.getInstance().getContext(), "Authorization", authorization);
            OkGo.getInstance().addCommonHeaders(new HttpHeaders("Authorization", authorization));
        }
        return response;
    }
}
