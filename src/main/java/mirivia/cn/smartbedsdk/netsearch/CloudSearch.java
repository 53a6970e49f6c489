/*
 * Asks the cloud over HTTP, through Retrofit, for the devices recorded on one router BSSID, and
 * hands the parsed list or a failure text to the listener. startSearch checks its inputs at once
 * and throws InitParamErr for bad ones. Otherwise it only enqueues the call and returns, so every
 * later result or error reaches the listener, never the caller.
 */
package mirivia.cn.smartbedsdk.netsearch;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

import app.net.http.DeviceService;
import app.util.RetrofitFactory;
import mirivia.cn.smartbedsdk.InitParamErr;
import mirivia.cn.smartbedsdk.beans.NetInfoCloudBean;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Finds the mattresses on the phone's router by asking the cloud for the devices last seen on
 * its BSSID. The answer is {"status":200,"msg":"[...]"}, msg a JSON array of NetInfoCloudBean, as
 * for the Wi-Fi setup check (MattressCommander.NetConfigPoller).
 */
public class CloudSearch {
    public final String routerBSSID;
    public final CloudSearchListener listener;

    public CloudSearch(String routerBSSID, CloudSearchListener listener) {
        this.routerBSSID = routerBSSID;
        this.listener = listener;
    }

    /**
     * Throws before any request when the BSSID is null or empty, or when RetrofitFactory gives no
     * instance.
     */
    public void startSearch() throws InitParamErr {
        if (TextUtils.isEmpty(routerBSSID)) {
            throw new InitParamErr("routerBSSID is null.");
        }
        Retrofit retrofit = RetrofitFactory.createHttpService(false, 5);
        if (retrofit == null) {
            throw new InitParamErr("http service unavailable.");
        }
        retrofit.create(DeviceService.class).getDeviceNetInfoByRouterBssid(routerBSSID)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Retrofit's body() is null for an unsuccessful HTTP status, so such a
                            // reply fails here and reaches onSearchFailed through the catch, as do
                            // malformed JSON and a missing status.
                            JSONObject json = new JSONObject(response.body().string());
                            if (json.getInt("status") == 200) {
                                // msg holds the array as a string, hence getString and a second
                                // parse; the TypeToken keeps the element type so Gson builds
                                // NetInfoCloudBean objects, and "[]" gives an empty list.
                                List<NetInfoCloudBean> list = new Gson().fromJson(json.getString("msg"),
                                        new TypeToken<List<NetInfoCloudBean>>() {}.getType());
                                listener.onCloudSearch(list);
                            } else {
                                // optString yields an empty text when the reply has no msg.
                                listener.onSearchFailed(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Also catches an exception thrown by onCloudSearch itself, which is
                            // then reported as a failure too.
                            listener.onSearchFailed(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures such as no connection or a timeout arrive here
                        // without any response.
                        listener.onSearchFailed(t.toString());
                    }
                });
    }
}
