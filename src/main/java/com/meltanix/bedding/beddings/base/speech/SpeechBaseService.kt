package com.meltanix.bedding.beddings.base.speech

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.meltanix.bedding.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.toast

import java.util.Random

/**
 * Foreground service that alternates two speech engines: VWakeUpManager listens for the wake word,
 * and on a hit it hands over to VRecognitionManager; when recognition reports FINISH, wake-up
 * listening starts again.
 */
open class SpeechBaseService : Service() {
    companion object {
        /**
         * The returned intent carries no extras. When it is used as is, onStartCommand sets type
         * to null and no grammar branch matches.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, SpeechBaseService::class.java)
        }
    }

    private val TAG = javaClass.simpleName
    private var soundPool: SoundPool? = null
    /**
     * Holds the SoundPool IDs of the three wake-up replies in load order (hello master, coming,
     * what up). playSound picks an index from 0 to 2 into this list.
     */
    private var awakenList = ArrayList<Int>()
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Read again on every start command. A missing "type" key gives 0, and a null intent or null
     * extras gives null.
     */
    var type: Int? = null     //类型 0 ble 1 wifi 2 mpe-wifi
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        type = if (intent != null && extras != null) extras.getInt("type", 0) else null

        var grammarName = ""
        // For BLE, the grammar file depends on the device type held by BleDataManager, and several
        // device types share one file. A type that is not listed leaves grammarName empty.
        if (type == 0) {
            when (BleDataManager.getInstance().type) {
                BleType.HJ001.status -> grammarName = "sp_hj001.bnf"

                BleType.HJ012.status -> grammarName = "sp_hj012.bnf"

                BleType.HJ006.status -> grammarName = "sp_hj006.bnf"

                BleType.LIMOS.status -> grammarName = "sp_limos.bnf"

                BleType.SmartChair.status, BleType.HJ008.status -> grammarName = "sp_chair.bnf"
                BleType.SmartBed.status //床
                -> grammarName = "sp_smartbed.bnf"

                BleType.MpeV3C1.status, BleType.MpeV2C5.status
                -> grammarName = "sp_MpeV3C1.bnf"

                //mpe椅子
                BleType.MPECHAIR.status,
                BleType.MpeV3C5.status,
                BleType.MpeV2B5.status -> grammarName = "sp_mpechair.bnf"

                //mpe床
                BleType.MPEBED.status -> grammarName = "sp_mpebed.bnf"

                BleType.MPECTB.status,
                BleType.MpeV3B5.status,
                BleType.MpeV3B6.status,
                BleType.MpeV3B1.status,
                BleType.MpeV4B1.status -> grammarName = "sp_mpectb.bnf"

                BleType.SLEEPBAND.status -> grammarName = "sp_band.bnf"

                BleType.MpeV2C3.status
                -> grammarName = "sp_MpeV2C3.bnf"

                BleType.MpeV2C4.status
                -> grammarName = "sp_MpeV2C4.bnf"

                BleType.MpeV2B1.status
                -> grammarName = "sp_MpeV2B1.bnf"

                BleType.MpeV2B2.status
                -> grammarName = "sp_MpeV2B2.bnf"

                BleType.MpeV2C11.status
                -> grammarName = "sp_MpeV2C11.bnf"

                BleType.MpeV2C21.status
                -> grammarName = "sp_MpeV2C21.bnf"
            }
        } else if (type == 1) {
            grammarName = "sp_mpewifibed.bnf"
        } else if (type == 2) {
            grammarName = "sp_mpewifi_2_1bed.bnf"
        }

        L.d("Grammar", ":" + grammarName)
        // Runs on every start command, so a later start with a different type or device replaces
        // the grammar in use.
        VRecognitionManager.getInstance().setGrammar(grammarName)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        // Runs first so the service enters the foreground before the sound and speech engines are
        // set up.
        setBgServace()
        // API 21 and above use the builder with media attributes, and older versions use the
        // constructor. Both allow up to 16 streams at once.
        soundPool = if (Build.VERSION.SDK_INT >= 21) {//SDK版本大于21
            val abs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(abs).build()
        } else {//版本小于21
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        val sp = soundPool!!
        awakenList = arrayListOf(sp.load(this, R.raw.aw_hello_master, 1),
                sp.load(this, R.raw.aw_coming, 1),
                sp.load(this, R.raw.aw_what_up, 1))
        val awaken = VWakeUpManager.getInstance()
        // On SUCCESS, wake-up listening stops first so the two engines don't run together. Then
        // listeners receive status false, a reply clip plays, and recognition starts after a
        // delay.
        awaken.init(this).setStatueCallback { action, message ->
            when {
                action === VWakeUpManager.UNINITIALIZED -> {
                    L.d(TAG, message)
                }
                action === VWakeUpManager.SUCCESS -> {
                    VWakeUpManager.getInstance().stop()
                    SpeechDataManager.getInstance().setSpeechStatueChangedMessage(false)
                    // Index 0 (the hello master clip) waits 1200 ms before recognition starts, and
                    // indexes 1 and 2 wait 500 ms.
                    if (playSound() == 0) {
                        runOnUiThreadDelayed(1200) {
                            VRecognitionManager.getInstance().start()
                        }
                    } else {
                        runOnUiThreadDelayed(500) {
                            VRecognitionManager.getInstance().start()
                        }
                    }
                    L.d(TAG, message)
                }
                action === VWakeUpManager.FAIL -> {
                    L.d(TAG, message)
                }
            }
        }
        // Wake-up listening begins as soon as onCreate runs, before any start command has set a
        // grammar.
        VWakeUpManager.getInstance().start()

        val rec = VRecognitionManager.getInstance()
        // Only VRSUCCESS with a non-null result reaches SpeechDataManager's result listeners.
        // FINISH is the only case that restarts wake-up listening.
        rec.init(this).setVRStatueCallback { action, message, been ->
            when {
                action === VRecognitionManager.GRAMMARFAIL -> {
                    // A grammar failure is the only case shown to the user. Every other case is
                    // only logged.
                    toast(this, message)
                    L.d(TAG, message)
                }
                action === VRecognitionManager.GRAMMARSUCCESS -> {
                    L.d(TAG, message)
                }
                action === VRecognitionManager.GRAMMARNOTINIT -> {
                    L.d(TAG, message)
                }
                action === VRecognitionManager.FAILCODE -> {
                    L.d(TAG, message)
                }
                action === VRecognitionManager.VRSUCCESS -> {
                    L.d("successssss", message)
                    L.d("successssss", been?.score.toString() + "")
                    if (been != null)
                        SpeechDataManager.getInstance().setSpeechChangedMessage(been)
                }
                action === VRecognitionManager.FINISH -> {
                    // Status true is the counterpart of the false sent on wake-up, and restarting
                    // wake-up here closes the cycle.
                    SpeechDataManager.getInstance().setSpeechStatueChangedMessage(true)
                    VWakeUpManager.getInstance().start()
                    L.d(TAG, message)
                }
                action === VRecognitionManager.START -> {
                    L.d(TAG, message)
                }
                action === VRecognitionManager.ERROR -> {
                    L.d(TAG, message)
                }
            }
        }
        super.onCreate()

    }

    private fun playSound(): Int {
        // Weighted pick from nine entries: index 0 has 3/9, index 1 has 4/9 and index 2 has 2/9.
        // For example, nextInt(9) returning 5 gives list[5] = 1, the coming clip.
        val list = arrayListOf(0, 0, 0, 1, 1, 1, 1, 2, 2)
        val index = list[Random().nextInt(list.size)]
        // Plays at full left and right volume, priority 0, no loop (0) and normal rate (1f). The
        // chosen index is returned so the caller can pick the recognition delay.
        soundPool?.play(awakenList[index], 1f, 1f, 0, 0, 1f)
        return index
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both engines are cleaned because onCreate initialized both of them.
        VWakeUpManager.getInstance().clean()
        VRecognitionManager.getInstance().clean()
    }

    // 适配android8.0的服务
    private fun setBgServace() {
        val intent = Intent()
        intent.action = "com.MainActivity"
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val notification: Notification
        // On Android 8.0 and above the notification must name a channel, and the channel is
        // created here before startForeground posts the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel("my_channel_01", "我是渠道名字", NotificationManager.IMPORTANCE_LOW)
            val builder = Notification.Builder(this)
                    .setChannelId("my_channel_01")
                    .setContentTitle("温馨提示")
                    .setContentText("智能寝具正在运行中")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
            notification = builder.build()
            manager?.createNotificationChannel(mChannel)
        } else {
            val builder = NotificationCompat.Builder(this)
                    .setContentTitle("温馨提示")
                    .setContentText("智能寝具正在运行中")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true)
                    .setAutoCancel(true)
            notification = builder.build()
        }
        // startForeground needs a non-zero ID, and this notification keeps the service in the
        // foreground.
        startForeground(1067, notification)
    }
}
