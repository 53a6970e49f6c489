/*
 * Reads the cookie set saved in the shared preferences file "xml" under the key "cookie". It adds
 * each entry to the outgoing request as its own Cookie header, then passes the request down the
 * chain. CookieStoreInterceptor writes that same set from earlier responses.
 */
package app.net.http;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class adds the stored cookies to each outgoing request
 * -----------------------------------------------------------------
 */

public class CookieInjector implements Interceptor{
    public Context context;
    public CookieInjector(Context context){
        this.context=context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder= chain.request().newBuilder();

        if(context==null)
            return null;
        SharedPreferences sp = context.getSharedPreferences("xml", 0);
        // When nothing has been stored yet this is null, and the request goes out with no Cookie
        // headers added.
        HashSet Cookies=(HashSet)sp.getStringSet("cookie", null);
        if(Cookies!=null){
            Iterator it=Cookies.iterator();
            while(it.hasNext()){
                String cookie=(String)it.next();
                // Keeps only the name=value part before the first semicolon and drops attributes
                // such as path or expiry, so "a=1; Path=/" is sent as "a=1".
                String c=cookie.split(";")[0];
                builder.addHeader("Cookie", c);
            }
        }

        return chain.proceed(builder.build());
    }


}
