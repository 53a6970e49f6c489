package app.net.http;

import android.content.Context;
import android.content.SharedPreferences;

import c.a0;
import c.c0;
import c.u;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class adds the stored cookies to each outgoing request
 * -----------------------------------------------------------------
 */

public class CookieInjector implements u{
    public Context context;
    public CookieInjector(Context context){
        this.context=context;
    }

    @Override
    public c0 a(u.a_2 chain) throws IOException {
        a0.a_2 builder= chain.b().f();

        if(context==null)
            return null;
        SharedPreferences sp = context.getSharedPreferences("xml", 0);
        HashSet Cookies=(HashSet)sp.getStringSet("cookie", null);
        if(Cookies!=null){
            Iterator it=Cookies.iterator();
            while(it.hasNext()){
                String cookie=(String)it.next();
                String c=cookie.split(";")[0];
                builder.a("Cookie", c);
            }
        }

        return chain.a(builder.a());
    }


}
