/*
 * Wraps the iFlytek voice wakeup engine in a process-wide singleton. Calls go in order:
 * getInstance().init(context) creates the engine and builds one listener, start() fetches the
 * engine, sets its parameters and listens with that listener, and stop() halts listening while
 * clean() destroys the engine. Each wakeup result is parsed from JSON into a readable summary kept
 * in resultString. Status goes to the callback set through setStatueCallback as a (code, message)
 * pair using the companion constants.
 */
package com.meltanix.bedding.beddings.base.speech

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.VoiceWakeuper
import com.iflytek.cloud.WakeuperListener
import com.iflytek.cloud.WakeuperResult
import com.iflytek.cloud.util.ResourceUtil
import com.meltanix.bedding.R
import com.meltanix.pbase.base.help.L
import org.json.JSONException
import org.json.JSONObject

class VWakeUpManager {

    private val TAG = this.javaClass.simpleName
    /**
     * Set only by init; getResource needs it to resolve the asset path and the app_id string, so
     * start must run after init.
     */
    private var mContext: Context? = null
    // 唤醒对象
    private var mIvw: VoiceWakeuper? = null
    // 唤醒监听
    private var mWakePerListener: WakeuperListener? = null
    //唤醒结果内容
    private var resultString: String? = null
    // 唤醒的阈值
    private var curThresh = 1450
    // 持续唤醒开关
    private val keepAlive: String = "1"
    // 闭环优化网络模式
    private var ivwNetMode: String = "0"

    /**
     * 语音监听状态
     */
    private var mStatueCallback: ((Int, String) -> Unit )? = null

    /**
     * Returns this so calls can chain, as in getInstance().init(ctx).start(); it does not begin
     * listening.
     */
    fun init(context: Context) :VWakeUpManager {
        mContext = context

        // 创建唤醒对象
        mIvw = VoiceWakeuper.createWakeuper(context, null);

        mWakePerListener = object : WakeuperListener {
            override fun onVolumeChanged(volume: Int) { }
            override fun onBeginOfSpeech() { }
            // Reads the sst, id, score, bos and eos fields; optString does not throw on missing
            // keys, so only malformed JSON reaches the catch.
            override fun onResult(result: WakeuperResult) {
                try {
                    val resultString = result.resultString
                    val resultObject = JSONObject(resultString)
                    val tempBuffer =StringBuffer()
                        .append("【RAW】 " + resultString)
                        .append("\n")
                        .append("【操作类型】" + resultObject.optString("sst"))
                        .append("\n")
                        .append("【唤醒词id】" + resultObject.optString("id"))
                        .append("\n")
                        .append("【得分】" + resultObject.optString("score"))
                        .append("\n")
                        .append("【前端点】" + resultObject.optString("bos"))
                        .append("\n")
                        .append("【尾端点】" + resultObject.optString("eos"))
                    // Qualified because the local val resultString shadows the field.
                    this@VWakeUpManager.resultString =tempBuffer.toString()
                } catch (e: JSONException) {
                    mStatueCallback?.invoke(FAIL, "结果解析出错")
                    e.printStackTrace()
                }
                mStatueCallback?.invoke(SUCCESS, "唤醒成功！")
                // Logs the field, which after a parse error still holds the last stored summary or
                // the reset done in start().
                resultString?.let {
                    L.d(TAG, it)
                }
            }
            // Errors are only logged and never reach the status callback.
            override fun onError(error: SpeechError) {
                Log.i(TAG, error.getPlainDescription(true))
            }

            override fun onEvent(eventType: Int, isLast: Int, arg2: Int, obj: Bundle) {
                // For this event type the bundle's "data" byte array length is logged; every other
                // event is ignored.
                if (21003 == eventType) {
                    val audio = obj.getByteArray("data")
                    Log.i(TAG, "ivw audio length: " + audio!!.size)
                }
            }
        }
        return this
    }

    //参数设置
    fun start() {
        // Returns null if init never created the engine, which leads to the UNINITIALIZED branch.
        mIvw = VoiceWakeuper.getWakeuper()
        if (mIvw != null) {
            resultString = ""
            // 清空参数
            mIvw?.setParameter("params", null)
            // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
            mIvw?.setParameter("ivw_threshold", "0:" + curThresh)
            // 设置唤醒模式
            mIvw?.setParameter("sst", "wakeup")
            // 设置持续进行唤醒
            mIvw?.setParameter("keep_alive", keepAlive)
            // 设置闭环优化网络模式
            mIvw?.setParameter("ivw_net_mode", ivwNetMode)
            // 设置唤醒资源路径
            mIvw?.setParameter("ivw_res_path", getResource())
            // 设置唤醒录音保存路径
            mIvw?.setParameter("ivw_audio_path", Environment.getExternalStorageDirectory().getPath()+"/msc/ivw.wav")
            mIvw?.setParameter("audio_format", "wav")
            // 启动唤醒
            mIvw?.startListening(mWakePerListener)
        } else {
            mStatueCallback?.invoke(UNINITIALIZED, "唤醒未初始化")
        }
    }

    private fun getResource(): String {
        // Resolves assets/ivw/<app_id>.jet into the path format the engine expects.
        val resPath = ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "ivw/" + mContext?.getString(R.string.app_id) + ".jet")
        L.d(TAG, "resPath: $resPath")
        return resPath
    }

    fun stop() {
        mIvw?.stopListening()
    }

    fun setStatueCallback(l: ((Int, String) -> Unit)) {
        this.mStatueCallback = l
    }

    fun clean() {
        mIvw = VoiceWakeuper.getWakeuper()
        mIvw?.let {
            it.destroy()
        }
    }


    companion object {
        @Volatile private var instance: VWakeUpManager? =null
        /**
         * Status codes passed as the first callback argument.
         */
        var UNINITIALIZED = 0
        var VOLUMECHANGED = 1
        var SUCCESS = 2
        var FAIL = 3
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: VWakeUpManager().also { instance = it }
            }
    }
}
