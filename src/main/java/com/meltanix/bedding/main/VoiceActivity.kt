/*
 * Chains wake-word detection into grammar-based speech recognition with the iFlytek speech SDK,
 * showing results in textView. The Grammar button uploads the ABNF grammar held in mCloudGrammar,
 * and its listener saves the returned grammar id in SharedPreferences. The Oneshot button
 * configures the wakeuper and starts it. When a wake result arrives, its JSON fields are shown,
 * and setParam then looks up the saved grammar id. Recognition starts only if that id exists, so
 * the grammar must be built before a wake word can lead to recognition; onDestroy releases both
 * engines.
 */
package com.meltanix.bedding.main

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout

import com.iflytek.cloud.GrammarListener
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.VoiceWakeuper
import com.iflytek.cloud.WakeuperListener
import com.iflytek.cloud.WakeuperResult
import com.iflytek.cloud.util.ResourceUtil
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.lightStatusBar
import com.meltanix.pbase.extend.readFile
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.extend.utils.XmlParser

import java.nio.charset.Charset

import kotlinx.android.synthetic.main.activity_voice.*
import kotlinx.android.synthetic.main.activity_voice.view.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Needs no presenter, so createPresenter returns null and all SDK state lives in the fields below.
 */
class VoiceActivity: BaseActivity<Any>() {
    private val TAG = "ivw"

    /**
     * Created in init, but Oneshot and onDestroy re-read it from VoiceWakeuper.getWakeuper()
     * instead of trusting this field.
     */
    private var mIvw: VoiceWakeuper? = null
    /**
     * Written by the wake listener and cleared by Oneshot before each new listening session.
     */
    private var resultString: String? = null // 唤醒回调结果

    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice
    }


    /**
     * Sent as the ivw_threshold value, so with the default the parameter reads "0:1450".
     */
    private var curThresh = 1450 // 默认门限
    private val keepAlive = "1" // 是否待命
    private var ivwNetMode = "0" // 唤醒校验
    private var mLocalGrammar: String? = null // 本地语法文件
    private var mCloudGrammar: String? = null // 在线语法文件
    private val mResultType = "json"  // 识别结果格式
    /**
     * Null until init calls createRecognizer; every later use goes through ?. so calls before that
     * do nothing.
     */
    private var mAsr // 语音识别对象
            : SpeechRecognizer? = null
    /**
     * Sent as engine_type for grammar building and recognition, and the grammar id is only saved
     * when it equals "cloud".
     */
    private var mEngineType = "cloud"
    private val grmPath = (Environment.getExternalStorageDirectory().absolutePath
            + "/msc/test")
    /**
     * Assigned in init before any click handler can build a grammar or call setParam, both of
     * which read it.
     */
    private var mSharedPreferences: SharedPreferences? = null

    companion object {
        /**
         * Written by the grammar listener and read back by setParam; a missing value blocks
         * recognition.
         */
        const val KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id"

        fun createIntent(cxt:Context):Intent{
            return Intent(cxt, VoiceActivity::class.java)
        }
    }

    /**
     * Declares the listeners as locals first, because the click handlers set up at the end of init
     * capture them.
     */
    override fun init() {
        //设置状态栏颜色
        lightStatusBar(this)
        toolbarLayout.titleBar.apply {
            setTitle(getString(R.string.activity_persion_title))
            setStatusBarHeight(transparentStatusBar(this@VoiceActivity))
            setLeftImageResource(R.drawable.ic_back)
            setLeftClickListener {
                finish()
            }
        }

        /* ***********************************   语音识别    ************************************** */

        val mRecognizerListener: RecognizerListener = object : RecognizerListener {

            //音量改变回调
            override fun onVolumeChanged(volume: Int, data: ByteArray) {
                L.d(TAG, "返回音频数据：" + data.size)
            }

            //语音识别结果回调
            override fun onResult(result: RecognizerResult, isLast: Boolean) {
                if (!TextUtils.isEmpty(result.resultString)) {
                    L.d(TAG, "recognizer result：" + result.resultString)
                    // mResultType is the constant "json", so the first branch is the one taken and
                    // textView receives an empty string; the xml branch would go through
                    // XmlParser.parseNluResult.
                    var text = if (mResultType == "json") {
                        ""
                    } else if (mResultType == "xml") {
                        XmlParser.parseNluResult(result.resultString)
                    } else {
                        result.resultString
                    }
                    textView.text = text
                } else L.d(TAG, "recognizer result : null")
            }

            //扩展接口回调
            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}

            //停止录音回调
            override fun onEndOfSpeech() {
                toastShort("结束说话")
            }

            //开始录音回调
            override fun onBeginOfSpeech() {
                toastShort("开始说话")
            }

            //错误回调
            override fun onError(error: SpeechError) {
                toastShort("onError Code：" + error.errorCode)
            }

        }

        /* ***********************************   语音唤醒    ************************************** */
        val mContext: Context = this

        // Created with no init listener; the click handler later looks it up again through
        // getWakeuper().
        mIvw = VoiceWakeuper.createWakeuper(mContext, null)

        // 唤醒回调
        val wakeuperListener: WakeuperListener = object : WakeuperListener {
            override fun onResult(result: WakeuperResult) {
                try {
                    val text = result.resultString
                    // JSONObject throws JSONException on text that is not JSON, which the catch
                    // turns into the error message; optString yields an empty string for any
                    // missing key.
                    val object1 = JSONObject(text)
                    val buffer = StringBuffer()
                    buffer.append("【RAW】 $text")
                    buffer.append("\n")
                    buffer.append("【操作类型】" + object1.optString("sst"))
                    buffer.append("\n")
                    buffer.append("【唤醒词id】" + object1.optString("id"))
                    buffer.append("\n")
                    buffer.append("【得分】" + object1.optString("score"))
                    buffer.append("\n")
                    buffer.append("【前端点】" + object1.optString("bos"))
                    buffer.append("\n")
                    buffer.append("【尾端点】" + object1.optString("eos"))
                    resultString = buffer.toString()
                } catch (e: JSONException) {
                    resultString = "结果解析出错"
                    e.printStackTrace()
                }
                // Shows either the formatted fields or the parse-error text; recognition is still
                // attempted in both cases.
                textView.text = resultString
                // False when no grammar id has been saved yet, so recognition is skipped and the
                // user is asked to build the grammar first.
                if (!setParam()) {
                    toastShort("请先构建语法。")
                    return
                }
                // ret is null when mAsr is null, and null != 0 is true, so a missing recognizer is
                // also reported as a failure.
                val ret = mAsr?.startListening(mRecognizerListener)
                if (ret != 0) {
                    toastShort("识别失败,错误码: " + ret
                            + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
                }
            }

            override fun onError(error: SpeechError) {
                toastShort(error.getPlainDescription(true))
            }

            override fun onBeginOfSpeech() {}

            override fun onEvent(eventType: Int, isLast: Int, arg2: Int, obj: Bundle) {
                // 唤醒音频数据事件
                if (eventType == 21003) {
                    // The !! makes a bundle without a "data" array throw here.
                    val buf = obj.getByteArray("data")
                    Log.i(TAG, "ivw audio length: ${buf!!.size}")
                }
            }

            override fun onVolumeChanged(volume: Int) {
            }

        }

        /**
         * 初始化监听器。
         */
        val mInitListener = InitListener { code ->
            L.d(TAG, "SpeechRecognizer init() code = " + code)
            // Only a nonzero code is reported; success is just logged.
            if (code != 0) {
                toastShort("初始化失败,错误码："
                        + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
            }
        }

        // Uses a private preferences file named after the package; it holds the cloud grammar id
        // between launches.
        mSharedPreferences = getSharedPreferences(packageName,
                MODE_PRIVATE)
        /**
         * 在线构建语法监听器。
         */
        val mCloudGrammarListener = GrammarListener { grammarId, error ->
            if (error == null) {
                // An empty grammarId is not stored, but apply still runs, which then commits no
                // change.
                if (mEngineType == "cloud") {
                    val editor: SharedPreferences.Editor? = mSharedPreferences?.edit()
                    if (!TextUtils.isEmpty(grammarId) && editor !=null) {
                        editor.putString(KEY_GRAMMAR_ABNF_ID, grammarId)
                    }
                    editor?.apply()
                }
                toastShort("语法构建成功：$grammarId")
            } else {
                toastShort("语法构建失败,错误码：" + error.errorCode)
            }
        }

        mAsr = SpeechRecognizer.createRecognizer(mContext, mInitListener)
        // Reads both grammar texts as UTF-8 when init runs, so clicks later on use these cached
        // strings.
        mLocalGrammar = readFile(
                this,
                "call.bnf", Charset.forName("utf-8"))
        mCloudGrammar = readFile(
                this,
                "wake_grammar_sample.abnf", Charset.forName("utf-8"))

        // 上传在线语法
        clickView(this,Grammar){
            toastShort("上传预设关键词/语法文件")
            // 设置参数
            mAsr?.setParameter("engine_type", mEngineType)
            // 设置文本编码格式
            mAsr?.setParameter("text_encoding", "utf-8")
            // buildGrammar only returns a start code; the final grammar id or error arrives later
            // in mCloudGrammarListener.
            val ret = mAsr?.buildGrammar("abnf", HexUtils.stringToString(mCloudGrammar), mCloudGrammarListener)
            if (ret != 0) {
                toastShort("语法构建失败,错误码：" + ret
                        + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
            }
        }

        clickView(this,Oneshot){
            // Fetches the current wakeuper again; a null result means the wakeuper was never
            // created and nothing is started.
            mIvw = VoiceWakeuper.getWakeuper()
            if (mIvw != null) {
                resultString = ""
                textView.text = resultString
                // 清空参数
                mIvw?.setParameter("params", null)
                // 设置唤醒门限
                mIvw?.setParameter("ivw_threshold", "0:$curThresh")
                mIvw?.setParameter("sst", "wakeup")
                mIvw?.setParameter("keep_alive", keepAlive)
                mIvw?.setParameter("ivw_net_mode", ivwNetMode)
                // 设置唤醒资源路径
                mIvw?.setParameter("ivw_res_path", getResource())
                // 唤醒录音保存路径
                mIvw?.setParameter("ivw_audio_path", Environment.getExternalStorageDirectory()
                        .path + "/msc/ivw.wav")
                mIvw?.setParameter("audio_format", "wav")

                // 启动唤醒
                mIvw?.startListening(wakeuperListener)
            } else {
                toastShort("唤醒未初始化")
            }
        }
    }

    /**
     * 参数设置
     * @return 是否已有云端语法id
     */
    fun setParam():Boolean {
        // Clears old parameters and then sets the engine type, so stale result_type or
        // cloud_grammar values from an earlier call never remain.
        var result = false
        // 清空参数
        mAsr?.setParameter("params", null)
        // 设置识别引擎
        mAsr?.setParameter("engine_type", mEngineType)
        val grammarId = mSharedPreferences?.getString(KEY_GRAMMAR_ABNF_ID, null)
        // A null or empty id counts as no grammar, so result stays false and no grammar parameters
        // are set.
        if (TextUtils.isEmpty(grammarId)) {
            result = false
        } else {
            // 设置返回结果格式
            mAsr?.setParameter("result_type", mResultType)
            //设置云端识别使用的语法id
            mAsr?.setParameter("cloud_grammar", grammarId)
            result = true
        }
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mAsr?.setParameter("audio_format", "wav")
        // The audio output parameters are set whether or not a grammar id exists.
        mAsr?.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory().toString() + "/msc/asr.wav")
        return result
    }

    /**
     * Hands the layout's root view to BaseActivity.
     */
    override fun getRootView(): LinearLayout {
        return root
    }

    // 获取唤醒资源路径
    private fun getResource():String {
        // Builds an assets path of the form ivw/<app_id>.jet from the app_id string resource.
        val resPath = ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets,
                "ivw/" + getString(R.string.app_id) + ".jet")
        L.d(TAG, "resPath: $resPath")
        return resPath
    }

    /**
     * Releases the wakeuper, fetched again from getWakeuper(), and then the recognizer, which is
     * cancelled before it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        L.d(TAG, "onDestroy WakeDemo")
        // 销毁唤醒对象
        mIvw = VoiceWakeuper.getWakeuper()
        mIvw?.destroy()
        // 销毁识别对象
        mAsr?.cancel()
        mAsr?.destroy()

    }
}
