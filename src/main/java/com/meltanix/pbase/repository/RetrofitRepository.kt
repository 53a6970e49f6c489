/*
 * Builds one shared Retrofit proxy for WebService, backed by a single OkHttp client, so interface
 * calls become HTTP requests that return RxJava Observables with Gson-parsed bodies. A network
 * interceptor shapes every request's headers, adding login headers only while a user is stored
 * locally. Callers reach the proxy only through getInstance, which builds it on first use.
 */
package com.meltanix.pbase.repository

import com.meltanix.pbase.Config
import com.meltanix.pbase.MyLogInterceptor
import com.meltanix.pbase.local.LocalDataManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitRepository private constructor() {

    /**
     * This is assigned once in init and never replaced, so every caller shares the same proxy and
     * OkHttp client.
     */
    val mWebservice: WebService

    init {
        // The header lambda is a network interceptor, so it runs after application interceptors
        // such as the one added below, and that one sees each request before these headers exist.
        val okHttpClient = OkHttpClient().newBuilder()
                .addNetworkInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    // The shared header is added before the login check, so it goes out whether or
                    // not a user is logged in. Multipart requests keep their own Content-Type.
                    if (chain.request().header("Content-Type")?.startsWith("multipart/") != true) {
                        request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                    }
                    // Login state is read again on every request, so logging in or out changes
                    // later headers without rebuilding the client. A stored user with a null token
                    // still gets the version header.
                    if (LocalDataManager.isLocalHasUserInfo()) {
                        LocalDataManager.currentLoginUserInfo?.token?.let {
                            request.addHeader("token", it)
                        }
                        request.addHeader("version", "4.1")
                    }
                    return@addNetworkInterceptor chain.proceed(request.build())
                }
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(MyLogInterceptor.getInstance())
                .build()

        // 以 Builder 作为基础初始化一个 Retrofit 对象
        mWebservice = Retrofit.Builder()
                .baseUrl(Config.url("https://api.vendor.example/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
    }


    companion object {

        private var mRepository: RetrofitRepository? = null

        /**
         * The lock stops two threads that call this at the same time from each building their own
         * client on first use.
         */
        @Synchronized
        fun getInstance(): RetrofitRepository {
            if (mRepository == null) {
                mRepository = RetrofitRepository()
            }
            return mRepository!!
        }
    }


}
