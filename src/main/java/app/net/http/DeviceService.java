/*
 * Declares Retrofit GET calls resolved against whatever base URL the Retrofit instance was built
 * with. Each argument is sent as a query parameter. Every call returns the raw ResponseBody, so
 * callers must parse it themselves.
 */
package app.net.http;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * This interface is a basic http service
 * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
 */

public interface DeviceService {

    @GET("login.cgi")
    Call<ResponseBody> login(
            @Query("username") String username,
            @Query("password")String password
    );

    @GET("wifi.cgi")
    Call<ResponseBody> setWifi(@Query("action") String action);


    @GET("deviceNetwork/getDeviceNetInfoByRouterBSSID")
    Call<ResponseBody> getDeviceNetInfoByRouterBssid(@Query("routerBSSID") String routerBSSID);




    @GET("deviceNetwork/getDeviceNetInfo")
    Call<ResponseBody> getDeviceNetInfo(@Query("mac") String mac);

}
