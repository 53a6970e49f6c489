/*
 * Sends the request on, then checks the response for Set-Cookie headers. If there are any, it
 * saves their full values as a string set in the shared preferences file "xml" under the key
 * "cookie". CookieInjector reads that set for later requests.
 */
package app.net.http;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashSet;

/**
 * This class used to store Cookies to sharedPreferences
 * ----------------------------------------------------------------
 */

public class CookieStoreInterceptor  implements Interceptor{
    public Context context;
    public CookieStoreInterceptor(Context context){
        this.context=context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());


         if(!response.headers("Set-Cookie").isEmpty()) {

             // The stored set is replaced, not merged, so cookies saved from earlier responses but
             // missing from this one are lost.
             HashSet<String> cookies = new HashSet<>();
             cookies.addAll(response.headers("Set-Cookie"));
             SharedPreferences sp = context.getSharedPreferences("xml", 0);
             SharedPreferences.Editor editor=sp.edit();
             editor.putStringSet("cookie",cookies);
             editor.apply();
         }
        return response;
    }
}
