package app.util;

import android.content.Context;

import app.net.http.CookieInjector;
import app.net.http.CookieStoreInterceptor;
import app.net.http.SslUtil;

import com.meltanix.pbase.Config;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * This Class provides a method of Retrofit Network Connection
 * ````````````````````````````````````````````````````````````````````````````````
 */

public class RetrofitFactory {

    /**
     * create a local network connection
     * @param context the context whose shared preferences hold the cookies
     * @return the service, or null if it could not be built
     */
    public static Retrofit createApiService(Context context){

        // Any exception, such as an unusable base URL, is printed and null is returned. Callers
        // must check for null.
        try{
            OkHttpClient.Builder builder=new OkHttpClient.Builder();
            // The injector runs first on the way out and adds stored cookies. The store
            // interceptor sees the response first and saves new cookies.
            OkHttpClient client=builder
                    .addInterceptor(new CookieInjector(context))
                    .addInterceptor(new CookieStoreInterceptor(context))
                    .build();

            // Retrofit requires a base URL ending in '/'. Paths such as "login.cgi" then resolve
            // under "cgi-bin/".
            Retrofit.Builder retrofit=new Retrofit.Builder()
                    .baseUrl(Config.INSTANCE.url("http://192.168.20.1:5678/cgi-bin/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create());

            return retrofit.build();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * create a http network connection
     * @param throughtSSL use the SSL socket factory from SslUtil
     * @param overtime  connect, read and write timeout in seconds
     * @return the service, or null if it could not be built
     */
    public static Retrofit createHttpService(boolean throughtSSL, int overtime ){
        // A negative timeout throws, and the catch turns that into a null return.
        try{
            OkHttpClient.Builder build=new OkHttpClient.Builder();

            OkHttpClient.Builder builder;

            // This client has no cookie interceptors, so no stored cookies are sent or saved.
            if(throughtSSL==false){
                builder=build.connectTimeout(overtime, TimeUnit.SECONDS)
                        .readTimeout(overtime, TimeUnit.SECONDS)
                        .writeTimeout(overtime, TimeUnit.SECONDS);
            }else{
                // OkHttp uses the socket factory only for https requests. If setting it fails, the
                // exception is caught and null is returned.
                builder =build
                        .connectTimeout(overtime, TimeUnit.SECONDS)
                        .readTimeout(overtime, TimeUnit.SECONDS)
                        .writeTimeout(overtime, TimeUnit.SECONDS)
                        .sslSocketFactory(SslUtil.createDefaultSocketFactory());
            }

            OkHttpClient client=builder.build();

            // Each call builds a new client and Retrofit instance; nothing is shared between
            // calls.
            Retrofit.Builder retrofit=new Retrofit.Builder()
                    .baseUrl(Config.INSTANCE.url("http://api.vendor.example/thinPad/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create());

            return retrofit.build();

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
