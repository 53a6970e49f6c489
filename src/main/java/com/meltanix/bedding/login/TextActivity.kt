/*
 * Shows one long text document, with its title chosen by the "type" string extra. init styles the
 * toolbar's TitleBar with white text and a back arrow that finishes the activity. It then maps the
 * extra to a display title and an asset file name, writes the title to both tv_title and the
 * TitleBar, and reads the file as UTF-8 into tv_content. createIntent does not add the extra, so
 * callers must set "type" themselves.
 */
package com.meltanix.bedding.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.readFile
import com.meltanix.pbase.extend.transparentStatusBar
import java.nio.charset.Charset

class TextActivity : BaseActivity<Any>() {
    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, TextActivity::class.java)
        }
    }

    override fun getRootView(): LinearLayout {
        return findViewById(R.id.root)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

    override fun createPresenter(): Any? {
        return null
    }

    private var title: String = ""
    /**
     * Stays empty unless the extra matches a known type, and is passed to readFile as is.
     */
    var fileName: String = ""

    public fun getTitleValue(): String {
        return title
    }

    /**
     * Takes a String, so it is a separate overload from Activity.setTitle(CharSequence); it only
     * stores the value and does not change the window title.
     */
    public fun setTitle(title: String) {
        this.title = title
    }

    override fun init() {
        //设置titleBar颜色等
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).apply {
            setTitleColor(ContextCompat.getColor(this@TextActivity, R.color.white))
            setBackgroundColor(ContextCompat.getColor(this@TextActivity, R.color.btn_pp_normal))
            // The value returned by transparentStatusBar is used as the title bar's status bar
            // height, so the title bar is laid out beneath the transparent status bar.
            setStatusBarHeight(transparentStatusBar())
            setLeftImageResource(R.drawable.icon_w_back)
            setLeftClickListener(View.OnClickListener {
                finish()
            })
        }

        // Only "Agreement" and "Privacy" are handled; a missing or other value leaves title and
        // fileName at their empty defaults.
        intent.getStringExtra("type")?.apply {
            when (this) {
                "Agreement" -> {
                    title = TitleContent.UserAgreement.title
                    fileName = "userAgreement"
                }
                "Privacy" -> {
                    title = TitleContent.PrivacyPolicy.title
                    fileName = "privacyPolicy"
                }
            }
        }
        // This local shadows the title field, so the text is read back through getTitleValue.
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = getTitleValue()
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitle(getTitleValue())

        findViewById<TextView>(R.id.tv_content).text = readFile(this, fileName, Charset.forName("utf-8"))
    }

    /**
     * Holds the display titles for the two documents, so the headers do not rely on string
     * resources.
     */
    private enum class TitleContent(val title: String) {
        UserAgreement("用户许可"),
        PrivacyPolicy("隐私政策")
    }
}
