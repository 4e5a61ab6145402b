/*
 * Passes every OkHttp request chain to NetworkCore.interceptIptvResponse and returns whatever
 * response that method produces, without changing it.
 */
package com.dorrorio.app.network;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OkHttp Interceptor chuyển request qua NetworkCore.
 */
public final class NetworkCoreInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) {
        return NetworkCore.interceptIptvResponse(chain);
    }
}
