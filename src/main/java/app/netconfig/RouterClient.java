package app.netconfig;

import android.content.Context;

import app.command.CmdEvent;
import app.net.http.DeviceService;
import app.util.LogUtil;
import app.util.RetrofitFactory;
import app.util.RxBus;

import c.d0;

import e.b_2;
import e.d_2;
import e.r;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Logs in to the router and then lists the available wlans. The retryCount counter is shared by
 * both flows and never reset.
 */
public class RouterClient {
    public Context context;
    public int retryCount;

    public RouterClient(Context context) {
        this.context = context;
        this.retryCount = 0;
    }
    public final void listWlans() {

        //访问路由器，获取支持的wifi列表
        RetrofitFactory.createApiService(context.getApplicationContext()).a(DeviceService.class).setWifi("list").a(new d_2<d0>() {
            @Override
            public void a(b_2<d0> call, r<d0> response) {
                try {
                    String result = response.a().o();
                    LogUtil.logDebug(result);
                    // The raw result is published as code -103 before it is checked, so listeners
                    // receive it even when the router says it is not logged in.
                    RxBus.getInstance().post(new CmdEvent(-103, result));

                    final JSONObject jsonObj;
                    jsonObj = new JSONObject(result);
                    final int status = jsonObj.getInt("status");

                    // Status 6 means not logged in. It triggers a delayed re-login only while
                    // retryCount < 3. Other statuses end the flow.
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
                                    // The counter is incremented after login() is issued, not
                                    // before.
                                    retryCount++;
                                }

                            }).start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and transport failures retry at once, with no delay, while
                    // retryCount <= 3. That allows up to four extra list attempts.
                    if (retryCount <= 3) {
                        retryCount++;
                        listWlans();
                    }
                }
            }

            @Override
            public void a(b_2<d0> call, Throwable t) {
                if (retryCount <= 3) {
                    retryCount++;
                    listWlans();
                }
            }
        });

    }

    public void login() {
        RetrofitFactory.createApiService(context.getApplicationContext()).a(DeviceService.class).login("admin", "admin").a(new d_2<d0>() {
            @Override
            public void a(b_2<d0> call, r<d0> response) {
                try {
                    String result = response.a().o();
                    LogUtil.logDebug("login " + result);
                } catch (IOException e) {
                    LogUtil.logError("login " + e.toString());

                }
                // Listing follows every login response, including when the response body could not
                // be read.
                listWlans();

            }

            @Override
            public void a(b_2<d0> call, Throwable t) {
                LogUtil.logError("login " + t.toString());
                // A failed login retries after one second, up to the point where retryCount
                // reaches 6.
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
