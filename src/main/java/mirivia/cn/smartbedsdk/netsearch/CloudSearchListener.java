package mirivia.cn.smartbedsdk.netsearch;

import java.util.List;

import mirivia.cn.smartbedsdk.beans.NetInfoCloudBean;

public interface CloudSearchListener {
    /** The mattresses the cloud last saw on the router; may be empty. */
    void onCloudSearch(List<NetInfoCloudBean> netInfoCloudBeanList);

    /**
     * failure is the server's msg, which may be empty, or an exception's toString.
     */
    void onSearchFailed(String failure);
}
