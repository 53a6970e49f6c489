/*
 * The "mine" tab: a title bar, a user name and avatar, and rows for the profile, music, password
 * reset, app update, cache clearing, agreements and logout. MinePresenter fetches the user info
 * and the latest version, then calls back into getInfoSuccess and getVersionSuccess. The version
 * check runs once in init. User info is fetched again on each resume and each time the tab becomes
 * visible. When the server reports a newer version, a tip appears and the download URL is kept for
 * the version row.
 */
package com.meltanix.bedding.main.fragment

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.meltanix.bedding.R
import com.meltanix.bedding.goAgreement
import com.meltanix.bedding.goForgetPwd
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.goPersion
import com.meltanix.bedding.login.LoginActivity
import com.meltanix.bedding.update.DownLoadManage
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.been.VersionBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getVersionName
import com.meltanix.pbase.extend.loadImage
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.DataCleanManager
import com.meltanix.pbase.local.LocalDataManager

import de.hdodenhof.circleimageview.CircleImageView

/**
 *@Description 我的
 */
class MineFragment : BaseFragment<MinePresenter>(), MineImpl {
    /**
     * Set only by getVersionSuccess when the server version is newer; until then, tapping the
     * version row does nothing.
     */
    private var versionUrl: String? = null
    private var dialog: LoadingDialog? = null
    override fun createPresenter(): MinePresenter? {
        return MinePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun init() {
        requireView().findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setTitle(getString(R.string.mine))
        requireView().findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setStatusBarHeight(transparentStatusBar())
        // Requested once per view creation; user info is refreshed separately in onResume and
        // onHiddenChanged.
        getPresenter()?.getVersion()
        requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.persion)
            .clickView { goPersion() }
        requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.music)
            .clickView { goMusic() }
        requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.resetPwd)
            .clickView { goForgetPwd() }
        requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.version).clickView {
            versionUrl?.let { it1 -> downLoad(it1) }
        }
        // Clears the stored login, then starts LoginActivity with NEW_TASK | CLEAR_TASK, so the
        // current task's activities are finished and login becomes its root.
        requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.exit).clickView {
            LocalDataManager.logout(true)
            val intent = Intent(context, LoginActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.clean).clickView {
            DataCleanManager.clearAllCache(context)
            // Disabled so that repeated taps cannot start another clear before the delayed block
            // below re-enables the row.
            requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.clean).isEnabled = false
            requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.clean).postDelayed(
                {
                    // requireView throws if the view is destroyed within the 1500 ms delay; the
                    // catch absorbs that, and the toast and re-enable are then skipped.
                    try {
                        requireView().findViewById<TextView>(com.meltanix.bedding.R.id.cleanTip).text =
                            DataCleanManager.getTotalCacheSize(context)
                        toastshort("清除缓存成功！")
                        requireView().findViewById<RelativeLayout>(com.meltanix.bedding.R.id.clean).isEnabled =
                            true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 1500
            )
        }

        requireView().findViewById<TextView>(com.meltanix.bedding.R.id.agreement).clickView {
            // Only the string argument separates the agreement row from the privacy row below.
            goAgreement("Agreement")
        }

        requireView().findViewById<TextView>(com.meltanix.bedding.R.id.policy).clickView {
            goAgreement("Privacy")
        }
        requireView().findViewById<TextView>(com.meltanix.bedding.R.id.versionTv).text ="Version："+activity?.getVersionName()
    }

    /**
     * MainFragment's showHideFragment toggles this fragment's hidden state, so switching back to
     * this tab fetches the user info again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getPresenter()?.getInfo()
        }
    }

    /**
     * Reloads the user info and the shown cache size each time the page resumes, for example after
     * returning from the profile screen.
     */
    override fun onResume() {
        super.onResume()
        getPresenter()?.getInfo()
        requireView().findViewById<TextView>(com.meltanix.bedding.R.id.cleanTip).text =
            DataCleanManager.getTotalCacheSize(context)
    }

    override fun getInfoSuccess(info: UserInfo) {
        if (view == null) return // the answer came after the page was gone
        requireView().findViewById<TextView>(com.meltanix.bedding.R.id.nameTv)?.text = info.name
        // Loads the avatar URL into the round image at 55 dp by 55 dp.
        info.head.loadImage(
            requireView().findViewById<CircleImageView>(com.meltanix.bedding.R.id.headImg),
            dp2px(55), dp2px(55), null, null, null, false, false, true
        )
        // Inside copy(...), `info` still refers to the parameter, because the new local is not in
        // scope in its own initializer. Fields of the stored user that are not listed here keep
        // their stored values.
        val info = LocalDataManager.getCurrentLoginUserInfo()?.copy(
            birthday = info.birthday,
            gender = info.gender, head = info.head,
            id = info.id, name = info.name,
            phone = info.phone, stature = info.stature,
            weight = info.weight
        )
        // With no stored login user, copy is never called and nothing is saved.
        if (info != null)
            LocalDataManager.setCurrentUserWithLogin(info)
    }

    override fun getVersionSuccess(info: VersionBeen?) {
        // A null response or a null version string leaves the tip hidden and versionUrl null.
        if (info != null&& info.version!= null) {
            val version = info.version!!
            // Numeric comparison per dot-separated component: "1.10" counts as newer than "1.9".
            if (compareVersion(version, activity?.getVersionName()!!) > 0) {//下载更新
                // The download URL is kept only when the tip view exists, so the version row works
                // only when the tip is shown.
                if (requireView().findViewById<TextView>(com.meltanix.bedding.R.id.tip) != null) {
                    requireView().findViewById<TextView>(com.meltanix.bedding.R.id.tip).visibility =
                        View.VISIBLE
                    versionUrl = info.downloadUrl
                }
            }
        }
    }

    private fun downLoad(url: String) {
        // Passes the `dialog` field through to DownLoadManage, which builds and shows the download
        // dialog.
        DownLoadManage(context, url, dialog).DownDialog()
    }

    /**
     * Splits both strings on dots and treats a missing component as "0". Components are compared
     * as integers when both parse, otherwise as strings, and the first difference decides. For
     * example, "2.0" vs "2.0.1" compares 0 with 1 and gives -1, so no update; "1.2.a" vs "1.2.b"
     * falls back to "a" < "b".
     */
    private fun compareVersion(a: String, b: String): Int {
        val x = a.split(".")
        val y = b.split(".")
        for (i in 0 until maxOf(x.size, y.size)) {
            val p = x.getOrNull(i) ?: "0"
            val q = y.getOrNull(i) ?: "0"
            val pn = p.toIntOrNull()
            val qn = q.toIntOrNull()
            val c = if (pn != null && qn != null) pn.compareTo(qn) else p.compareTo(q)
            if (c != 0) return c
        }
        return 0
    }

    /**
     * Closes any download dialog still referenced so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.apply {
            close()
        }
        dialog = null
    }
}
