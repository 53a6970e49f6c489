package app.net.http;

import android.content.Context;
import android.content.SharedPreferences;

import c.c0;
import c.u;

import java.io.IOException;
import java.util.HashSet;

/**
 * This class used to store Cookies to sharedPreferences
 * ----------------------------------------------------------------
 */

public class CookieStoreInterceptor  implements u{
    public Context context;
    public CookieStoreInterceptor(Context context){
        this.context=context;
    }

    @Override
    public c0 a(u.a_2 chain) throws IOException {
        c0 response = chain.a(chain.b());


         if(!response.c("Set-Cookie").isEmpty()) {

             HashSet<String> cookies = new HashSet<>();
             cookies.addAll(response.c("Set-Cookie"));
             SharedPreferences sp = context.getSharedPreferences("xml", 0);
             SharedPreferences.Editor editor=sp.edit();
             editor.putStringSet("cookie",cookies);
             editor.apply();
         }
        return response;
    }
}
