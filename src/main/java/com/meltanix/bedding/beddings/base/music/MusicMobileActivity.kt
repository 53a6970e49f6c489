/*
 * Shows a music player screen that splits tracks into two row containers, musicNList for typeId
 * "2" and musicPList for all others, and controls a bound MusicService through its binder. init
 * registers two DownDataManager listeners, binds the service and collects the names of files
 * already in two cache folders. When the service connects, the presenter fetches the track list,
 * and getInfoSuccess passes it to the binder and builds one MusicItemView row per entry. Download
 * progress and playback changes come back through the listeners and are matched to rows by each
 * row's index within its own container. onDestroy unbinds the service and removes both listeners,
 * which assumes init has already added them and bound the service.
 */
package com.meltanix.bedding.beddings.base.music

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.widget.CustomCircleProgress
import com.meltanix.bedding.beddings.base.widget.MusicItemView
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.MusicBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getMusicCacheDir
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

import kotlinx.android.synthetic.main.activity_mobile_musics.*

import java.util.ArrayList

/**
 * Receives the fetched track list through the MusicImpl callback getInfoSuccess.
 */
class MusicMobileActivity : BaseActivity<MusicPresenter>(), MusicImpl {

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MusicMobileActivity::class.java)
        }
    }

    /**
     * Stays null until onServiceConnected, so every control reaches the service through a
     * null-safe call and is ignored before then.
     */
    var mMusicBinder: MusicService.MyBinder? = null
    /**
     * Holds the row last highlighted as playing, so the music listener can reset it to white and
     * hide its icons before it highlights the next row.
     */
    private var musicItem: MusicItemView? = null
    /**
     * Holds file names from the "pregnant" and "normal" cache folders; a row counts as downloaded
     * when its musicName plus ".mp3" appears here.
     */
    private val localName = ArrayList<String>()

    /**
     * Keeps entries in fetch order; positionInOwnList and indexToPosition both derive row indexes
     * from this order, so it must match the order rows were added.
     */
    var list: List<MusicBeen> = ArrayList()
    override fun createPresenter(): MusicPresenter {
        return MusicPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the connection that init bound, then removes the same listener instances that
        // init added.
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeDownDataChangedListener(mDownDataChangedListeners)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mobile_musics
    }

    // Type "2" positions address the normal list, all others the second list.
    private val mDownDataChangedListeners: (String, Int, Int, Boolean, String, Int) -> Unit =
        { name, percent, index, failed, type, position ->
            if (failed) {
                // On failure the circle returns to Status.start, which the row's click handler
                // requires before it will start a new download.
                if (type == "2") {
                    val childAt = musicNList.getChildAt(position)
                    if (childAt != null) {
                        val progress = (childAt as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                        progress.setStatus(CustomCircleProgress.Status.start)
                    }
                } else {
                    // The change position is the row's index in its own list.
                    val childAt = musicPList.getChildAt(position)
                    if (childAt != null) {
                        val progress = (childAt as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                        progress.setStatus(CustomCircleProgress.Status.start)
                    }
                }
            } else {
                if (type == "2") {
                    val childAt = musicNList.getChildAt(position)
                    if (childAt != null) {
                        val progress = (childAt as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                        // Draws the reported percent on the row's circle before the completion
                        // check below.
                        progress.progress = percent
                    }

                    // At 100 or more the circle goes back to start and is hidden with INVISIBLE,
                    // which keeps the row's layout; then initMusic is called on the binder. For
                    // example, type "2", position 1 and percent 100 hide the circle of the second
                    // row in musicNList.
                    if (percent >= 100) {
                        val childAt = musicNList.getChildAt(position)
                        if (childAt != null) {
                            val progress = (childAt as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                            progress.setStatus(CustomCircleProgress.Status.start)
                        }

                        val childAt1 = musicNList.getChildAt(position)
                        if (childAt1 != null) {
                            val progress = (childAt1 as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                            progress.visibility = View.INVISIBLE
                        }
                        mMusicBinder?.initMusic()
                    }
                } else {
                    // Same steps as the branch above, applied to the row at position in
                    // musicPList.
                    val childAt = musicPList.getChildAt(position)
                    if (childAt != null) {
                        val progress = (childAt as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                        progress.progress = percent
                    }

                    if (percent >= 100) {
                        val childAt = musicPList.getChildAt(position)
                        if (childAt != null) {
                            val progress = (childAt as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                            progress.setStatus(CustomCircleProgress.Status.start)
                        }
                        val childAt1 = musicPList.getChildAt(position)
                        if (childAt1 != null) {
                            val progress = (childAt1 as MusicItemView).findViewById<CustomCircleProgress>(R.id.progress)
                            progress.visibility = View.INVISIBLE
                        }
                        mMusicBinder?.initMusic()
                    }
                }
            }
        }

    private val mMusicChangedListeners: (String, Int, Boolean, Boolean, String) -> Unit =
        { name, id, isPlaying, isSingle, type ->
            val position = indexToPosition(id)
            if (isPlaying) {
                // The play button shows pause while music plays and play otherwise; the circle
                // button below shows the single or loop mode in the same way.
                play.setBackgroundResource(R.drawable.ic_mus_pause)
            } else {
                play.setBackgroundResource(R.drawable.ic_mus_play)
            }

            if (isSingle) {
                circle.setBackgroundResource(R.drawable.ic_mus_single)
            } else {
                circle.setBackgroundResource(R.drawable.ic_mus_circle)
            }

            if (musicItem != null) {
                // Un-highlights the previously playing row, so only one row at a time shows the
                // play marker and blue text.
                musicItem?.findViewById<CustomCircleProgress>(R.id.progress)?.visibility = View.GONE
                musicItem?.findViewById<ImageView>(R.id.musicPlay)?.visibility = View.GONE
                musicItem?.findViewById<TextView>(R.id.name)?.setTextColor(ContextCompat.getColor(this, R.color.white_text_color))
            }
            if (type == "normal") {
                // For example, if the id belongs to the third "2" entry, position is 2 and the
                // third row of musicNList is highlighted.
                val childAt = musicNList?.getChildAt(position)
                if (childAt != null) {
                    val view = childAt as MusicItemView
                    view.findViewById<CustomCircleProgress>(R.id.progress)?.visibility = View.GONE
                    view.findViewById<ImageView>(R.id.musicPlay)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.name)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_text_color
                        )
                    )
                    // Remembers the newly highlighted row so the next change can reset it.
                    musicItem = view
                }
            } else {
                val childAt = musicPList?.getChildAt(position)
                if (childAt != null) {
                    val view = childAt as MusicItemView
                    view.findViewById<CustomCircleProgress>(R.id.progress)?.visibility = View.GONE
                    view.findViewById<ImageView>(R.id.musicPlay)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.name)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_text_color
                        )
                    )
                    musicItem = view
                }
            }
            musicName.text = name
        }

    var mMusicCon: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The list is requested only after the binder is stored, so getInfoSuccess can pass
            // the list to the service.
            mMusicBinder = service as MusicService.MyBinder
            presenter?.getMusicList()
        }

        override fun onServiceDisconnected(p0: ComponentName?) {

        }
    }

    override fun init() {
        DownDataManager.getInstance().addDownDataChangedListener(mDownDataChangedListeners)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)?.setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.btn_pp_normal
            )
        )
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)?.title = getString(R.string.activity_bed_music)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)?.setStatusBarHeight(transparentStatusBar())
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)?.setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)?.setLeftClickListener {
            finish()
        }
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later in
        // mMusicCon.
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        // Both cache folders feed one name list, so a file cached in either folder marks a
        // matching row as downloaded.
        getMusicCacheDir("pregnant").listFiles().forEach {
            localName.add(it.name)
        }
        getMusicCacheDir("normal").listFiles().forEach {
            localName.add(it.name)
        }
        clickView(play) {
            // This tap does nothing until the service is connected.
            if (mMusicBinder?.isPlaying() == true) {
                mMusicBinder?.pauseMusic()
            } else {
                mMusicBinder?.playMusic()
            }
        }

        clickView(next) {
            mMusicBinder?.nextMusic()
        }

        clickView(last) {
            mMusicBinder?.preciousMusic()
        }
        // The menu button shows or hides both lists and both titles together, choosing based on
        // musicNList's current visibility.
        clickView(menu) {
            if (musicNList.visibility == View.VISIBLE) {
                musicNList.visibility = View.GONE
                musicPList.visibility = View.GONE
                musicNListTt.visibility = View.GONE
                musicPListTt.visibility = View.GONE
            } else {
                musicNList.visibility = View.VISIBLE
                musicPList.visibility = View.VISIBLE
                musicNListTt.visibility = View.VISIBLE
                musicPListTt.visibility = View.VISIBLE
            }
        }
        clickView(circle) {
            mMusicBinder?.let {
                // Flips the service's single-track mode; the circle icon changes when the music
                // listener reports the new state.
                it.setSingle(!mMusicBinder?.isSingle()!!)
            }
        }

        // Restores the saved aiClose state, and every toggle after that is written back to
        // preferences.
        aiClose.isChecked = SharepreferenceHelper.getRememberAIMusic()!!
        aiClose.setOnCheckedChangeListener { _, isChecked ->
            SharepreferenceHelper.rememberAIMusic(isChecked)
        }
    }

    override fun getInfoSuccess(info: List<MusicBeen>) {
        list = info
        // The service gets the list before the rows are built; getUICallBack is called last, once
        // all rows exist, because the music listener looks rows up by position.
        mMusicBinder?.setMusicList(info)
        setMusicLayout()
        mMusicBinder?.getUICallBack()

    }

    private fun setMusicLayout() {
        // Each entry becomes a new row appended to its container, so the order within each
        // container follows list order.
        for (i in 0 until list.size) {
            val been: MusicBeen = list[i]
            val commentItem = MusicItemView(this)
            commentItem.findViewById<TextView>(R.id.name).text = been.musicName
            // A downloaded track hides its progress circle; an undownloaded one shows it as the
            // download button.
            if (localName.contains(been.musicName + ".mp3")) {
                commentItem.findViewById<CustomCircleProgress>(R.id.progress).visibility = View.GONE
            } else {
                commentItem.findViewById<CustomCircleProgress>(R.id.progress).visibility = View.VISIBLE
            }
            // The first row hides its top divider and the last hides its bottom one. A one-entry
            // list takes the first branch, so its bottom divider stays visible.
            if (i == 0) {
                commentItem.findViewById<View>(R.id.topLine).visibility = View.GONE
                commentItem.findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
            } else if (i == list.size - 1) {
                commentItem.findViewById<View>(R.id.topLine).visibility = View.VISIBLE
                commentItem.findViewById<View>(R.id.bottomLine).visibility = View.GONE
            } else {
                commentItem.findViewById<View>(R.id.topLine).visibility = View.VISIBLE
                commentItem.findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
            }
            // This is the index in the row's own container. The download listener receives it
            // back as position.
            val position = positionInOwnList(i)
            commentItem.findViewById<CustomCircleProgress>(R.id.progress).setOnClickListener {
                // Only a circle in Status.start starts a download; switching to starting makes
                // more taps do nothing until the download listener sets it back.
                if (commentItem.findViewById<CustomCircleProgress>(R.id.progress).status == CustomCircleProgress.Status.start) {
                    commentItem.findViewById<CustomCircleProgress>(R.id.progress).setStatus(CustomCircleProgress.Status.starting)
                    // The download request carries the URL, name, typeId, id and the row's
                    // position, which later identify the row in the progress callbacks.
                    val intent = Intent(this, DownIntentService::class.java)
                    intent.putExtra("fileUrl", been.musicUrl)
                    intent.putExtra("filename", been.musicName)
                    intent.putExtra("typeId", been.typeId)
                    intent.putExtra("id", been.id)
                    intent.putExtra("position", position)
                    startService(intent)
                }
            }
            // Tapping a row plays the track by its id, not by its position.
            commentItem.setOnClickListener {
                mMusicBinder?.let {
                    it.playMusic(been.id)
                }
            }
            // The row goes into musicNList when typeId is "2" and into musicPList otherwise, the
            // same split that positionInOwnList counts.
            if (commentItem.findViewById<CustomCircleProgress>(R.id.progress) != null) {
                if (been.typeId == "2") {
                    musicNList.addView(commentItem)
                } else {
                    musicPList.addView(commentItem)
                }
            }
        }
    }

    override fun getRootView(): LinearLayout {
        return root
    }

    /** The index of list entry i in its own container: the entries before it in the same list ("2" or not). */
    private fun positionInOwnList(i: Int) = list.subList(0, i).count { (it.typeId == "2") == (list[i].typeId == "2") }

    /**
     * Returns the position, in its own container, of the entry whose id matches. When nothing
     * matches, it returns 0, which marks the first row.
     */
    private fun indexToPosition(index: Int): Int {
        // Does a linear search for the first matching id. For example, with typeIds ["2","1","2"]
        // and the third entry's id, positionInOwnList(2) counts one earlier "2" entry and returns
        // 1.
        for (i in 0 until list.size) {
            if (list[i].id == index) {
                return positionInOwnList(i)
            }
        }
        return 0
    }
}
