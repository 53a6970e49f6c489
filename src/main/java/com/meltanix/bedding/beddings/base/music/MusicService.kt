/*
 * Plays locally cached music from a bound Android service by matching an online catalogue against
 * the files in two cache folders, one for each music kind. A screen binds through MyBinder, passes
 * the catalogue with setMusicList, and then drives play, pause, next, previous and single-repeat.
 * The service also advances by itself whenever a track completes. After a state change with a
 * current track, the name, id, playing flag, single flag and kind are passed to DownDataManager. A
 * track must be reset, given a data source and prepared before playMusicSer can start it, and a
 * 30-minute RxJava timer pauses playback while the remembered AI setting is on.
 */
package com.meltanix.bedding.beddings.base.music

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.LocaMusicBeen
import com.meltanix.pbase.been.MusicBeen
import com.meltanix.pbase.extend.getFileNameNoEx
import com.meltanix.pbase.extend.getMusicCacheDir
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class MusicService : Service() {

    private val TAG = "MusicService"

    /**
     * Created in initMusic and rebuilt after closeMedia. Several calls use !! on it, so they
     * expect it to be non-null.
     */
    var mMediaPlayer: MediaPlayer? = null

    /**
     * Supplied by MyBinder.setMusicList. Only entries whose names match a cached file become
     * playable, and an empty catalogue makes the play, pause and skip guards return early.
     */
    var onLineMusicList: List<MusicBeen> = ArrayList()

    /**
     * File listings of the type2 and type1 cache folders, read again on each initLocationMusic
     * call.
     */
    private var localNMusicFile: Array<File> = arrayOf()

    private var localPMusicFile: Array<File> = arrayOf()

    /**
     * Playable tracks, each pairing a catalogue id and name with a matching file path. They follow
     * catalogue order, which next and previous walk.
     */
    var localNMusicList: ArrayList<LocaMusicBeen> = ArrayList()

    var localPMusicList: ArrayList<LocaMusicBeen> = ArrayList()


    var name: String = ""

    /**
     * Catalogue id of the loaded track, not a list position. A value of -1 means nothing is
     * loaded, which playMusic(type) checks before loading a first track.
     */
    var index: Int = -1

    /**
     * Kind of the loaded track, either type1 or type2, and empty before any track is loaded. It
     * decides which list next and previous walk.
     */
    var musicType: String = ""

    /**
     * When true, completion, next and previous all reload the same id instead of moving on.
     */
    var isSingle = false

    /**
     * Last loaded track, used for every state report.
     */
    var indexInfo: LocaMusicBeen? = null

    /**
     * Pending pause timer. It is disposed when replaced, when the AI setting is off, and in
     * onDestroy.
     */
    private var mDisposable: Disposable? = null

    private var changeAi = false

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MusicService::class.java)
        }

        /**
         * pregentType and normalType are the request codes that playMusic(type) accepts. type1 and
         * type2 are the stored kinds and cache folder names they lead to.
         */
        const val pregentType = "1"

        const val normalType = "2"

        //音乐种类
        const val type1 = "pregnant"
        const val type2 = "normal"

    }

    /**
     * onCreate already builds the player, so this rebuilds it only when it is null.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (mMediaPlayer == null) {
            initMusic()
        }
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onCreate() {
        initMusic()
        super.onCreate()
    }

    private fun initMusic() {
        mMediaPlayer = MediaPlayer()
        // Each finished track calls nextMusicSer, which honours single mode and wraps at the end
        // of the list.
        mMediaPlayer?.setOnCompletionListener {
            nextMusicSer()
        }
        initLocationMusic()
    }


    override fun onBind(intent: Intent?): IBinder {
        return MyBinder()
    }


    /**
     * 初始化本音乐列表
     */
     fun initLocationMusic() {

        // Both lists are rebuilt from scratch, so calling this again after new files or a new
        // catalogue gives a fresh match.
        localNMusicFile = getMusicCacheDir(type2).listFiles()
        localPMusicFile = getMusicCacheDir(type1).listFiles()

        localNMusicList = ArrayList<LocaMusicBeen>()
        localPMusicList = ArrayList<LocaMusicBeen>()

        // A normal file matches only when its name without extension equals the track name, but a
        // pregnant file matches when the track name contains it. For example, track "Rain Song"
        // matches pregnant file "Rain.mp3". One entry can therefore yield several items with the
        // same id.
        onLineMusicList.forEach {
            for (i in localNMusicFile) {
                if (it.musicName == i.name.getFileNameNoEx()) {
                    localNMusicList.add(
                        LocaMusicBeen(
                            it.id,
                            it.musicName,
                            i.path
                        )
                    )
                }
            }
            for (i in localPMusicFile) {
                if (it.musicName.contains(i.name.getFileNameNoEx())) {
                    localPMusicList.add(
                        LocaMusicBeen(
                            it.id,
                            it.musicName,
                            i.path
                        )
                    )
                }
            }
        }

    }



    /**
     * Searches the normal list first, so an id found in both lists plays as normal. The first item
     * that prepares is started, and a failed prepare moves on to the next match. Callers reset the
     * player first because setDataSource needs an idle player.
     */
    fun getIdToPlay(id: Int) {
        localNMusicList.forEach {
            if (id == it.id) {
                musicType = type2
                if (iniMediaPlayerFile(it)) {
                    playMusicSer()
                    return
                }
            }
        }
        localPMusicList.forEach {
            if (id == it.id) {
                musicType = type1
                if (iniMediaPlayerFile(it)) {
                    playMusicSer()
                    return
                }
            }
        }
    }

    fun playMusicSer() {
        // This guard recurs: nothing happens when both local lists are empty or when the catalogue
        // is empty.
        if (localNMusicList.size == 0 && localPMusicList.size == 0 || onLineMusicList.size == 0) {
            L.d(TAG, "music is null")
            return
        }

        // Starts and reports only from a non-playing state, so a second call made while playing
        // sends nothing.
        if (!mMediaPlayer?.isPlaying!!) {
            mMediaPlayer?.start()
            indexInfo?.let {
                DownDataManager.getInstance().setMusicChangedMessage(
                    it.name,
                    it.id,
                    mMediaPlayer!!.isPlaying,
                    isSingle,
                    musicType
                )
            }
        }
    }

    fun pauseMusicSer() {
        if (localNMusicList.size == 0 && localPMusicList.size == 0 || onLineMusicList.size == 0) {
            L.d(TAG, "music is null")
            return
        }

        // Pauses and reports only while playing.
        if (mMediaPlayer?.isPlaying!!) {
            mMediaPlayer!!.pause()
            indexInfo?.let {
                DownDataManager.getInstance().setMusicChangedMessage(
                    it.name,
                    it.id,
                    mMediaPlayer!!.isPlaying,
                    isSingle,
                    musicType
                )
            }
        }
    }

    fun nextMusicSer() {
        if (localNMusicList.size == 0 && localPMusicList.size == 0 || onLineMusicList.size == 0) {
            L.d(TAG, "music is null")
            return
        }
        // Returns the player to idle so getIdToPlay can set a new source.
        mMediaPlayer?.reset()
        if (isSingle) {
            getIdToPlay(index)
        } else {
            if (musicType == type2) {
                // Plays the item after the current id, wrapping around. With 3 items at position
                // 2, the test 2+1<3 is false, so item 0 plays. If the id is not in the list, the
                // player stays reset with nothing loaded.
                localNMusicList.forEachIndexed { position, it ->
                    if (index == it.id) {
                        getIdToPlay(localNMusicList[if (position + 1 < localNMusicList.size) position + 1 else 0].id)
                        return
                    }
                }
            } else {
                localPMusicList.forEachIndexed { position, it ->
                    if (index == it.id) {
                        getIdToPlay(localPMusicList[if (position + 1 < localPMusicList.size) position + 1 else 0].id)
                        return
                    }
                }
            }
        }
    }


    /**
     * Returns false on the empty guard or on an IOException, which lets getIdToPlay try another
     * match.
     */
    private fun iniMediaPlayerFile(info: LocaMusicBeen): Boolean {
        if (localNMusicList.size == 0 && localPMusicList.size == 0 || onLineMusicList.size == 0) {
            L.d(TAG, "music is null")
            return false
        }
        // While the remembered AI setting is on, the 30-minute timer starts only once per cycle.
        // The changeAi flag keeps later track changes from restarting it. Turning the setting off
        // cancels the timer, and the next change with it on again arms a new one.
        if (SharepreferenceHelper.getRememberAIMusic()!!) {
            if (!changeAi) {
                changeAi = true
                startTimer()
            }
        } else {
            mDisposable?.dispose()
            changeAi = false
        }

        // index and indexInfo are set before prepare, so they stay set even if prepare fails.
        index = info.id
        indexInfo = info
        // The reported playing flag is read before the new source is loaded.
        DownDataManager.getInstance().setMusicChangedMessage(
            info.name,
            info.id,
            mMediaPlayer!!.isPlaying,
            isSingle,
            musicType
        )
        try {
            mMediaPlayer?.setDataSource(info.path)
            mMediaPlayer?.prepare()
        } catch (e: IOException) {
            L.d(TAG, "设置资源，准备阶段出错")
            e.printStackTrace()
            return false
        }
        return true
    }

    private fun startTimer() {
        mDisposable?.dispose()
        // Fires once after 30 minutes on the main thread, pauses playback, and clears changeAi so
        // a later track change can arm a new timer.
        mDisposable = Observable.timer(30, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                pauseMusicSer()
                changeAi = false
            }
    }


    override fun onDestroy() {
        // Disposes the timer before releasing the player, so no pause reaches a released player.
        super.onDestroy()
        mDisposable?.dispose()
        if (mMediaPlayer != null) {
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
        }
    }


    inner class MyBinder : Binder() {
        /**
         * Call this before any play request; otherwise the empty-catalogue guard stops every
         * action.
         */
        fun setMusicList(list: List<MusicBeen>) {
            onLineMusicList = list
            initLocationMusic()
        }

        val isSingle: Boolean
            get() = this@MusicService.isSingle

        /** The call forms the screens use: isSingle() and isPlaying(). */
        @JvmName("isSingleNow") fun isSingle() = isSingle
        @JvmName("isPlayingNow") fun isPlaying() = isPlaying

        fun setSingle(single: Boolean) {
            // Changes the mode only when music is available, then reports so the screen can show
            // the new mode.
            if (localNMusicList.size == 0 && localPMusicList.size == 0 || onLineMusicList.size == 0) {
                L.d(TAG, "music is null")
                return
            }
            this@MusicService.isSingle = single

            indexInfo?.let {
                DownDataManager.getInstance().setMusicChangedMessage(
                    it.name,
                    it.id,
                    mMediaPlayer!!.isPlaying,
                    isSingle,
                    musicType
                )
            }
        }


        /**
         * 初始化UI
         */
        fun getUICallBack() {
            // Resends the current state for a screen that has just appeared. Nothing is sent
            // before a track has been loaded.
            indexInfo?.let {
                DownDataManager.getInstance().setMusicChangedMessage(
                    it.name,
                    it.id,
                    mMediaPlayer!!.isPlaying,
                    isSingle,
                    musicType
                )
            }
        }

        /**
         * 重新匹配本地音乐列表
         */
        fun initMusic() {
            initLocationMusic()
        }


        /**
         * 获取状态
         */
        fun getStatue() {
            // Reports only while playing, so a paused player sends nothing here.
            if (mMediaPlayer?.isPlaying!!) {
                indexInfo?.let {
                    DownDataManager.getInstance().setMusicChangedMessage(
                        it.name,
                        it.id,
                        mMediaPlayer!!.isPlaying,
                        isSingle,
                        musicType
                    )
                }
            }
        }


        /**
         * 按类型播放
         */
        fun playMusic(type: String? = null) {
            // With no type, the normal list is preferred. If index is -1, its first item is loaded
            // and played; otherwise the prepared track resumes.
            if (type == null) {
                if (localNMusicList.isNotEmpty()) {
                    if (index == -1) {
                        getIdToPlay(localNMusicList[0].id)
                    } else {
                        playMusicSer()
                    }
                } else if (localPMusicList.isNotEmpty()) {
                    if (index == -1) {
                        getIdToPlay(localPMusicList[0].id)
                    } else {
                        playMusicSer()
                    }
                }
            } else if (type == pregentType) {
                // If this kind is already current, playback resumes. Otherwise the player is reset
                // and the first pregnant track loads, and an empty list leaves things as they
                // were.
                if (type1 == musicType) {
                    playMusicSer()
                } else {
                    if (localPMusicList.isNotEmpty()) {
                        mMediaPlayer?.reset()
                        getIdToPlay(localPMusicList[0].id)
                    }
                }
            } else if (type == normalType) {

                if (type2 == musicType) {
                    playMusicSer()
                } else {
                    if (localNMusicList.isNotEmpty()) {
                        mMediaPlayer?.reset()
                        getIdToPlay(localNMusicList[0].id)
                    }
                }
            }
        }

        /**
         * 播放固定
         */
        fun playMusic(id: Int) {
            // Resetting first lets any id load, including the current one, which then restarts
            // from the beginning.
            mMediaPlayer?.reset()
            getIdToPlay(id)
        }


        /**
         * Null only when the player is null.
         */
        val isPlaying: Boolean?
            get() = mMediaPlayer?.isPlaying

        /**
         * 暂停
         */
        fun pauseMusic() {
            pauseMusicSer()
        }

        /**
         * 下一条音乐
         */
        fun nextMusic() {
            nextMusicSer()
        }

        /**
         * 上一条音乐
         */
        fun preciousMusic() {
            if (localNMusicList.size == 0 && localPMusicList.size == 0 || onLineMusicList.size == 0) {
                L.d(TAG, "music is null")
                return
            }
            mMediaPlayer?.reset()
            if (isSingle) {
                getIdToPlay(index)
            } else {
                if (musicType == type2) {
                    localNMusicList.forEachIndexed { position, it ->
                        if (index == it.id) {
                            // Steps back with wrap-around: at position 0 the item at size - 1
                            // plays, so with 3 items that is position 2.
                            getIdToPlay(localNMusicList[if (position - 1 < 0) localNMusicList.size - 1 else position - 1].id)
                            return
                        }
                    }
                } else {
                    localPMusicList.forEachIndexed { position, it ->
                        if (index == it.id) {
                            getIdToPlay(localPMusicList[if (position - 1 < 0) localPMusicList.size - 1 else position - 1].id)
                            return
                        }
                    }
                }
            }
        }

        /**
         * 关闭媒体
         */
        fun closeMedia() {
            // A released MediaPlayer cannot be reused, so a new player is built and the cache is
            // scanned again. Setting index to -1 and clearing musicType makes the next
            // playMusic(type) start from a first track.
            if (mMediaPlayer != null) {
                mMediaPlayer?.stop()
                mMediaPlayer?.release()
                this@MusicService.initMusic()
                index = -1
                musicType = ""
            }
        }




    }

}
