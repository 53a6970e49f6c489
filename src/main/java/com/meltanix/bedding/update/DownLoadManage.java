/*
 * Asks the user to confirm an update and then downloads the APK in the background through
 * DownLoadUtil. A loading dialog stays up until the system DownloadManager broadcasts that a
 * download has completed. DownDialog is the entry point, and its positive button starts the
 * download, opens the loader and registers the receiver that closes it. The dialog field is shared
 * between these steps, and showProgressBar(true) replaces it with a fresh LoadingDialog.
 */
package com.meltanix.bedding.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class DownLoadManage {
    private Context mContext;
    private LoadingDialog dialog=null;
    private final String mapkPath = "";
    private String mapkUrl = null;
    /**
     * Passed as both of the trailing string arguments of DownLoadUtil.
     */
    private final String saveFileName = "智能寝具";
    private DownLoadUtil downLoadUtil=null;
    public DownLoadManage(Context context, String apkUrl, LoadingDialog dialog) {
        this.dialog=dialog;
        mContext = context;
        mapkUrl = apkUrl;
    }

   public void DownDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("发现新版本")
                .setMessage("是否要升级？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(mContext, "后台开始下载中...请不要关闭APP", Toast.LENGTH_SHORT).show();
                        // Each confirmation creates a new DownLoadUtil and starts a separate
                        // download.
                        downLoadUtil = new DownLoadUtil(mContext,mapkUrl, saveFileName, saveFileName);
                        downLoadUtil.download();
                        showProgressBar(true, "后台开始下载中...");
                        // The loading dialog closes when the download ends, whether it succeeded
                        // or failed.
                        mContext.registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // The receiver unregisters itself on the first broadcast, so it
                                // acts once; ACTION_DOWNLOAD_COMPLETE is sent for any
                                // DownloadManager download, not only this one.
                                mContext.unregisterReceiver(this);
                                showProgressBar(false, null);
                            }
                        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        // This closes the confirmation dialog given to the listener, not the
                        // loading dialog held in the field.
                        dialog.dismiss();
                    }
                });

        builder.create();
        AlertDialog dialog = builder.create();
        // This overrides the builder's setCancelable(false), so Back can dismiss the prompt, while
        // touches outside it still cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * A true value stores a new LoadingDialog in the field. A false value closes whatever dialog
     * the field holds at that moment.
     */
    private void showProgressBar(Boolean show, String msg) {
        if (show) {
            dialog = new LoadingDialog(mContext, msg);
            dialog.show(null);
        } else {
            dialog.close();
        }

    }
}
