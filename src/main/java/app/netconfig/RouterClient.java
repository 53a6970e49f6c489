/*
 * Talks to the router's HTTP API in two steps. Login always calls listWlans when it gets a
 * response, and listWlans posts the raw reply as a CmdEvent with code -103 for MsgResolver to hand
 * to the listener. Retries in both steps share the single retryCount field, which this class only
 * ever increments, so one client has a fixed retry budget.
 */
package app.netconfig;

import android.content.Context;

import smartbed.sdk.core.event.CmdEvent;
import app.net.http.DeviceService;
import app.util.LogUtil;
import app.util.RetrofitFactory;
import app.util.RxBus;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import org.json.JSONObject;

public class RouterClient {
    public Context context;
    public int retryCount;

    public RouterClient(Context context) {
        this.context = context;
        this.retryCount = 0;
    }
    public final void listWlans() {

        //访问路由器，获取支持的wifi列表
        RetrofitFactory.createApiService(context.getApplicationContext()).create(DeviceService.class).setWifi("list").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    LogUtil.logDebug(result);
                    // The raw body is posted before it is parsed, so the listener gets the reply
                    // even when it reports status 6 or is not valid JSON.
                    RxBus.getInstance().post(new CmdEvent(-103, result));

                    final JSONObject jsonObj;
                    jsonObj = new JSONObject(result);
                    final int status = jsonObj.getInt("status");

                    // Status 6 triggers a fresh login after one second on a new thread, but only
                    // while fewer than three retries are used; login then calls listWlans again.
                    if (status == 6) {
                        //未登陆
                        if (retryCount < 3)
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    login();
                                    // The count goes up after login is called, and login only
                                    // enqueues the request.
                                    retryCount++;
                                }

                            }).start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including one from a null body, retry listWlans at once while
                    // retryCount is at most 3, so a client starting from zero gets up to four
                    // immediate retries.
                    if (retryCount <= 3) {
                        retryCount++;
                        listWlans();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures use the same immediate-retry limit.
                if (retryCount <= 3) {
                    retryCount++;
                    listWlans();
                }
            }
        });

    }

    public void login() {
        RetrofitFactory.createApiService(context.getApplicationContext()).create(DeviceService.class).login("admin", "admin").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Whatever happens to the body, including the NullPointerException from a null
                // body, the listing step still runs afterwards.
                try {
                    String result = response.body().string();
                    LogUtil.logDebug("login " + result);
                } catch (IOException | RuntimeException e) {
                    LogUtil.logError("login " + e.toString());

                }
                listWlans();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.logError("login " + t.toString());
                // Login failures allow more retries than the listing does (while the count is
                // below 6), each after a one-second pause on its own thread.
                if (retryCount < 6) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                LogUtil.logError(e.toString());
                            }
                            login();
                            retryCount++;
                        }
                    }).start();
                }
            }
        });
    }
}
