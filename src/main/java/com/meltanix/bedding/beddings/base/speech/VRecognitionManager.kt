/*
 * Wraps the iFlytek SpeechRecognizer in a process-wide singleton that builds a recognition grammar
 * from an asset file and then listens for speech. Every recognizer and grammar event goes to one
 * status callback as a status code, a message and an optional parsed result. Call init(context)
 * first, since it sets the context, the grammar build path, both listeners and the recognizer.
 * After that, setVRStatueCallback, setGrammar, start/stop and finally clean can be called.
 * setGrammar and setParam both read mEngineType, grmPath and the resource path, so their settings
 * stay in step.
 */
package com.meltanix.bedding.beddings.base.speech

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.GrammarListener
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.util.ResourceUtil
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.getFilePath
import com.meltanix.pbase.extend.readFile
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.extend.utils.JsonParser
import com.meltanix.pbase.extend.utils.JsonParserBeen
import java.nio.charset.Charset

class VRecognitionManager {

    private val TAG = javaClass.simpleName
    /**
     * Lateinit, so setGrammar, setParam and getResourcePath throw if they run before init assigns
     * it.
     */
    private lateinit var mContext: Context
    // 云端/离线技能文件
    private var mCloudGrammar: String? = null
    private var mLocalGrammar: String? = null

    // 语音识别对象
    private var mAsr: SpeechRecognizer? = null
    // 缓存
    private var mSharedPreferences: SharedPreferences? = null
    // 本地语法文件
    private lateinit var grmPath: String
    // 返回结果格式，支持：xml,json
    private val mResultType = "json"

    // 本地语法识别模式
    private var mEngineType: String = SpeechConstant.TYPE_LOCAL

    /**
     * Built in init and passed to buildGrammar, so it stays null until init has run.
     */
    private var grammarListener: GrammarListener? = null
    private var mRecognizerListener: RecognizerListener? = null

    /**
     * Receives a companion status code, a message, and a parsed bean that is only set on a
     * successful JSON parse.
     */
    private var mVRStatueCallback: ((Int, String, JsonParserBeen?) -> Unit)? = null

    companion object {

        /**
         * Volatile so that the unlocked first read in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        private var instance: VRecognitionManager? = null
        /**
         * The status codes are plain vars, not constants, so any code can reassign them.
         */
        var GRAMMARFAIL = 0// 语法构建错误
        var GRAMMARSUCCESS = 1// 语法构建成功
        var GRAMMARNOTINIT = 2// 语法没有构建
        var FAILCODE = 3 // 识别失败
        var VOICE = 4 // 语音大小大于0
        var VRSUCCESS = 5 // 识别成功
        var FINISH = 6 // 语音输入完成
        var START = 7 // 开始说话
        var ERROR = 8 // 错误

        /**
         * Preferences key for the grammar id returned by a cloud grammar build.
         */
        const val KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id"

        /**
         * Double-checked locking: the second null check inside synchronized stops two racing
         * threads from each creating an instance.
         */
        fun getInstance(): VRecognitionManager =
                instance ?: synchronized(this) {
                    instance ?: VRecognitionManager().also { instance = it }
                }
    }

    fun init(context: Context): VRecognitionManager {
        this.mContext = context

        // The same path is set as GRM_BUILD_PATH in both setGrammar and setParam.
        grmPath = getFilePath(mContext) + "/msc/test"
        grammarListener = GrammarListener { grammarId, error ->
            if (error == null) {
                // The id is stored only in cloud mode. With mEngineType left at TYPE_LOCAL, this
                // block is skipped and only success is reported.
                if (mEngineType == SpeechConstant.TYPE_CLOUD) {
                    val editor = mSharedPreferences?.edit()
                    // An empty grammar id is not written, but apply still runs on the editor.
                    if (!TextUtils.isEmpty(grammarId) && editor != null) {
                        editor.putString(KEY_GRAMMAR_ABNF_ID, grammarId)
                    }
                    editor?.apply()
                }

                mVRStatueCallback?.invoke(GRAMMARSUCCESS, "语法构建成功", null)
            } else {
                mVRStatueCallback?.invoke(GRAMMARFAIL, "语法构建失败,错误码：\" + " + error.errorDescription, null)
            }
        }
        // 识别监听器。
        mRecognizerListener = object : RecognizerListener {
            override fun onVolumeChanged(volume: Int, data: ByteArray) {
                // The message carries the audio chunk's byte count, not the volume argument.
                mVRStatueCallback?.invoke(VOICE, data.size.toString(), null)
            }

            // isLast is ignored, so every result delivered by the recognizer is forwarded.
            override fun onResult(result: RecognizerResult, isLast: Boolean) {
                if (!TextUtils.isEmpty(result.resultString)) {
                    L.d(TAG, "recognizer result：" + result.resultString)
                    L.d("successssss", result.describeContents().toString())
                    // 不同的合成引擎和格式，需要选用不同的json/xml解析方法
                    when (mResultType) {
                        "json" -> {
                            // If the parser returns null, no callback is made for this result.
                            JsonParser.parseGrammarResult(result.resultString, mEngineType)
                                    ?.let { mVRStatueCallback?.invoke(VRSUCCESS, it.name, it) }
                        }
                        "xml" -> {
                        }
                    }

                } else {
                    // An empty result still reports VRSUCCESS, with an empty message and a null
                    // bean, so callers must handle a null bean.
                    mVRStatueCallback?.invoke(VRSUCCESS, "", null)
                }
            }

            override fun onEndOfSpeech() {
                mVRStatueCallback?.invoke(FINISH, "结束说话", null)
            }

            override fun onBeginOfSpeech() {
                mVRStatueCallback?.invoke(START, "开始说话", null)
            }

            override fun onError(error: SpeechError) {
                mVRStatueCallback?.invoke(ERROR, error.errorDescription, null)
            }

            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
            }
        }
        // Assigned here in init, before any setGrammar call can trigger grammarListener and its
        // cloud-mode write.
        mSharedPreferences = context.getSharedPreferences(context.packageName, Activity.MODE_PRIVATE)
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mAsr = SpeechRecognizer.createRecognizer(context, InitListener { code ->
            if (code != ErrorCode.SUCCESS) {
                L.d(TAG, "SpeechRecognizer init() code = $code")
            }
        })

        //从assetd中读取离线语法文件
        val charset = Charset.forName("utf-8")
        // Read with UTF-8 and kept in mCloudGrammar.
        mCloudGrammar = readFile(mContext, "wake_grammar_sample.abnf", charset)
        return this
    }

    /**
     * 设置识别的语法文件，即识别的内容
     *
     * @param fileName 离线语法文件
     */
    fun setGrammar(fileName: String) {
        // Clears earlier parameters, so a previous start's settings don't carry into the grammar
        // build.
        mAsr?.setParameter(SpeechConstant.PARAMS, null)
        // 设置文本编码格式
        mAsr?.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8")
        // 设置引擎类型
        mAsr?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        // 设置语法构建路径
        mAsr?.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath)
        // 设置资源路径
        mAsr?.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath())
        val context = mContext
        // If mAsr is null, ret is null, which is not SUCCESS, so GRAMMARFAIL is reported. Success
        // is reported later through grammarListener.
        val ret: Int? = mAsr?.buildGrammar("bnf", HexUtils.stringToString(readFile(context, fileName, Charset.forName("utf-8"))), grammarListener)
        if (ret != ErrorCode.SUCCESS) {
            mVRStatueCallback?.invoke(GRAMMARFAIL, "语法构建失败,请重新设置", null)
        }
    }

    /**
     * 开始识别话音
     *
     */
    fun start() {
        if (setParam()) {
            // With a null mAsr, ret is null and the FAILCODE message reads "null".
            val ret = mAsr?.startListening(mRecognizerListener)
            if (ret != ErrorCode.SUCCESS) {
                mVRStatueCallback?.invoke(FAILCODE, "识别失败,错误码: $ret", null)
            }
        } else {
            mVRStatueCallback?.invoke(GRAMMARNOTINIT, "请先构建语法。", null)
        }
    }

    fun stop() {
        mAsr?.stopListening()
    }

    /**
     * 语音识别参数设置
     *
     * @return 参数是否设置成功
     */
    private fun setParam(): Boolean {
        // 清空参数
        mAsr?.setParameter(SpeechConstant.PARAMS, null)
        // 设置识别引擎
        mAsr?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        // 设置引擎路径
        mAsr?.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath())
        // 设置语法构建路径
        mAsr?.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath)
        // 设置返回结果格式
        mAsr?.setParameter(SpeechConstant.RESULT_TYPE, mResultType)
        // 设置本地识别使用语法id
        mAsr?.setParameter(SpeechConstant.LOCAL_GRAMMAR, "call")
        mAsr?.setParameter(SpeechConstant.MIXED_THRESHOLD, "50")
        // 设置音频保存路径，保存音频格式支持pcm、wav
        mAsr?.setParameter(SpeechConstant.AUDIO_FORMAT, "wav")
        // Every session writes to this same file, overwriting the previous recording.
        mAsr?.setParameter(SpeechConstant.ASR_AUDIO_PATH, getFilePath(mContext) + "/msc/asr.wav")
        return true
    }

    // 获取识别资源路径
    private fun getResourcePath(): String {
        // Holds only the common ASR resource, so the returned path names a single resource.
        val temp = StringBuffer()
        // 识别通用资源
        temp.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"))
        return temp.toString()
    }

    /**
     * 语音识别回调
     *
     * @param l 状态回调
     */
    fun setVRStatueCallback(l: (Int, String, JsonParserBeen?) -> Unit) {
        // Replaces any earlier callback, because only one listener is held.
        mVRStatueCallback = l
    }

    /**
     * Cancels any session before destroying the recognizer. The singleton remains, and init must
     * run again to create a new recognizer.
     */
    fun clean() {
        if (null != mAsr) {
            mAsr?.cancel()
            mAsr?.destroy()
        }
    }
}
