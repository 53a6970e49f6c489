package app.util;

import android.content.Context;

import app.net.http.CookieInjector;
import app.net.http.CookieStoreInterceptor;
import app.net.http.SslUtil;

import c.x;

import e.s;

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
    public static s createApiService(Context context){

        try{
            x.b_2 builder=new x.b_2();
            x client=builder
                    .a(new CookieInjector(context))
                    .a(new CookieStoreInterceptor(context))
                    .a();

            s.b_2 retrofit=new s.b_2()
                    .a("http://192.168.20.1:5678/cgi-bin/")
                    .a(client)
                    .a(e.v.a.a_2.a());

            return retrofit.a();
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
    public static s createHttpService(boolean throughtSSL, int overtime ){
        try{
            x.b_2 build=new x.b_2();

            x.b_2 builder;

            if(throughtSSL==false){
                builder=build.a(overtime, TimeUnit.SECONDS)
                        .b(overtime, TimeUnit.SECONDS)
                        .c(overtime, TimeUnit.SECONDS);
            }else{
                builder =build
                        .a(overtime, TimeUnit.SECONDS)
                        .b(overtime, TimeUnit.SECONDS)
                        .c(overtime, TimeUnit.SECONDS)
                        .a(SslUtil.createTrustAllSocketFactory());
            }

            x client=builder.a();

            s.b_2 retrofit=new s.b_2()
                    .a("http://api.vendor.example/thinPad/")
                    .a(client)
                    .a(e.v.a.a_2.a());

            return retrofit.a();

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
