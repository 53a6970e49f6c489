package app.net.http;

import c.d0;

import e.w.p;

/**
 * This interface is a basic http service
 * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
 */

public interface DeviceService {

    @e.w.d_2("login.cgi")
    e.b_2<d0> login(
            @p("username") String username,
            @p("password")String password
    );

    @e.w.d_2("wifi.cgi")
    e.b_2<d0> setWifi(@p("action") String wifiSSID);


    @e.w.d_2("deviceNetwork/getDeviceNetInfoByRouterBSSID")
    e.b_2<d0> getDeviceNetInfoByRouterBssid(@p("routerBSSID") String routerBSSID);




    @e.w.d_2("deviceNetwork/getDeviceNetInfo")
    e.b_2<d0> getDeviceNetInfo(@p("mac") String mac);

}
