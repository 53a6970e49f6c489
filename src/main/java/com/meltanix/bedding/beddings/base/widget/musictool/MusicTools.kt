/*
 * Shows a draggable floating music control whose four note images, once started, loop along a
 * shared curved path while they spin, scale and fade. Each constructor inflates the layout, wires
 * a tap callback and a drag handler, and then hides the notes. start() builds eight looping
 * animators the first time and only restarts them after that, and onCancel() stops them and hides
 * the notes again. A drag moves the view with layout() and saves the new bounds, and a global
 * layout listener puts those bounds back after every later layout pass. A press that moves less
 * than 10 pixels counts as a tap and runs the room-enter callback.
 */
package com.meltanix.bedding.beddings.base.widget.musictool

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.meltanix.bedding.MyApplication
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.getF
import com.meltanix.pbase.extend.getL

class MusicTools: FrameLayout {
    /**
     * Raw screen coordinates of the last pointer event used for dragging; -1 in X means no
     * reference point yet, so the next ACTION_MOVE only records a point and does not move the
     * view.
     */
    private var mLastPointX = 0f
    private var mLastPointY = 0f
    private var mDefTop = 0
    private var mDefLeft = 0
    private var mDefRight = 0
    private var mDefBottom = 0
    private var mDownX = 0f
    private var mDownY = 0f

    /**
     * Bounds saved by the last accepted drag step; all four at zero means the view has never been
     * dragged.
     */
    private var mPreTop = 0
    private var mPreLeft = 0
    private var mPreRight = 0
    private var mPreBottom = 0

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_music_tools, this)
        // After any layout pass, puts the view back at its dragged bounds so a relayout of the
        // parent does not undo the drag; it skips this while nothing has been saved yet.
        viewTreeObserver.addOnGlobalLayoutListener {
            if(mPreTop != 0
                || mPreLeft != 0
                || mPreRight != 0
                || mPreBottom != 0){
                layout(mPreLeft,mPreTop,mPreRight,mPreBottom)
            }
        }
        setOnClickListener {
            mRoomEnterCallback?.invoke()
        }

        // The touch listener returns true and consumes every event, so the click listener above
        // runs only through the tap detection in ACTION_UP.
        setTouchListener()
        onCancel()

        mLastPointX = -1F
        mLastPointY = -1F
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_music_tools, this)
        // Same setup as the single-argument constructor: keep the drag position, use taps for the
        // callback, start with the notes hidden.
        viewTreeObserver.addOnGlobalLayoutListener {
            if(mPreTop != 0
                || mPreLeft != 0
                || mPreRight != 0
                || mPreBottom != 0){
                layout(mPreLeft,mPreTop,mPreRight,mPreBottom)
            }
        }
        setOnClickListener {
            mRoomEnterCallback?.invoke()
        }

        setTouchListener()
        onCancel()

        mLastPointX = -1F
        mLastPointY = -1F
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_music_tools, this)
        // Same setup as the other constructors.
        viewTreeObserver.addOnGlobalLayoutListener {
            if(mPreTop != 0
                || mPreLeft != 0
                || mPreRight != 0
                || mPreBottom != 0){
                layout(mPreLeft,mPreTop,mPreRight,mPreBottom)
            }
        }
        setOnClickListener {
            mRoomEnterCallback?.invoke()
        }

        setTouchListener()
        onCancel()

        mLastPointX = -1F
        mLastPointY = -1F
    }

    private var noteQuaverRect = Rect()
    private var outSideCLRect = Rect()

    private val mObjectAnimators = ArrayList<ObjectAnimator>()

    /**
     * Calls onCancel() first, so the music button and the notes always restart from a stopped
     * state.
     */
    fun start() {
        onCancel()
        findViewById<MusicButtonLayout>(R.id.btnMusic).changeAnimStatus()
        // After the first call the animators are kept, so later calls only show the notes and
        // restart them. The path is not rebuilt, so a container that has moved since the first
        // call keeps its old path.
        if (mObjectAnimators.size > 0) {
            findViewById<ImageView>(R.id.note_quaver_1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.note_quaver_2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.note_quaver_3).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.note_quaver_4).visibility = View.VISIBLE
            for (objectAnimator in mObjectAnimators) {
                objectAnimator.start()
            }
            return
        }
        // Both rects are in global screen coordinates, and setPath() measures the path from the
        // container's top-left corner. The first note's position is the start point for all four
        // notes.
        findViewById<ConstraintLayout>(R.id.flContainer).getGlobalVisibleRect(outSideCLRect)
        findViewById<ImageView>(R.id.note_quaver_1).getGlobalVisibleRect(noteQuaverRect)

        setPath()

        // These holder instances are shared by all four note animators, so any change here affects
        // every note.
        val rotationHolder = PropertyValuesHolder.ofFloat("Rotation", -90f, 90f)
        // There are 14 values spaced evenly over the cycle, so alpha peaks at 1.0 at 10/13 of the
        // cycle (about 6154 ms of 8000 before the decelerate interpolator is applied) and then
        // fades out to 0.
        val alphaHolder = PropertyValuesHolder.ofFloat(
            "alpha",
            0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f,
            0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 0.8f, 0.6f, 0.0f
        )
        val xHolder = PropertyValuesHolder.ofFloat("ScaleX", 0f, 1.2f)
        val yHolder = PropertyValuesHolder.ofFloat("ScaleY", 0f, 1.2f)

        mObjectAnimators.clear()
        mObjectAnimators.add(
            startObjectAnim(
                findViewById(R.id.note_quaver_1),
                DURATION_TIME.getL(), 0L,
                rotationHolder,
                alphaHolder,
                xHolder,
                yHolder
            )
        )
        // The property name "noteQuaver1" makes ObjectAnimator call setNoteQuaver1 on this view.
        // Renaming those setters breaks the path animation without any error.
        mObjectAnimators.add(
            startPathAnim("noteQuaver1", DURATION_TIME.toLong(), 0L, path!!)
        )

        // Each later note is delayed by another 2000 ms: 0, 2000, 4000 and 6000. In an 8000 ms
        // cycle this puts the notes a quarter cycle apart. startDelay applies only before the
        // first run, so the gap stays the same on every repeat.
        mObjectAnimators.add(
            startObjectAnim(
                findViewById(R.id.note_quaver_2),
                DURATION_TIME.getL(),
                NOTE_DELAY_TIME.getL(),
                rotationHolder,
                alphaHolder,
                xHolder,
                yHolder
            )
        )
        // The path animator gets the same delay as the note's transform animator, so its motion
        // stays matched with its spin, scale and fade.
        mObjectAnimators.add(startPathAnim("noteQuaver2", DURATION_TIME.toLong(), NOTE_DELAY_TIME.toLong(), path!!))

        mObjectAnimators.add(
            startObjectAnim(
                findViewById(R.id.note_quaver_3),
                DURATION_TIME.getL(),
                NOTE_DELAY_TIME.getL() * 2L,
                rotationHolder,
                alphaHolder,
                xHolder,
                yHolder
            )
        )
        mObjectAnimators.add(startPathAnim("noteQuaver3", DURATION_TIME.toLong(), (NOTE_DELAY_TIME * 2).toLong(), path!!))

        mObjectAnimators.add(
            startObjectAnim(
                findViewById(R.id.note_quaver_4),
                DURATION_TIME.getL(),
                NOTE_DELAY_TIME.getL() * 3L,
                rotationHolder,
                alphaHolder,
                xHolder,
                yHolder
            )
        )
        mObjectAnimators.add(startPathAnim("noteQuaver4", DURATION_TIME.toLong(), (NOTE_DELAY_TIME * 3).toLong(), path!!))
    }

    /**
     * Animates a property of this view, not of a note. The values are the path's points, in order,
     * blended by PathEvaluator. The animator starts at once and repeats forever until onCancel()
     * ends it.
     */
    private fun startPathAnim(
        property: String,
        durationTime: Long,
        delayTime: Long,
        path: AnimatorPath
    ): ObjectAnimator {
        val animator = ObjectAnimator.ofObject(
            this,
            property,
            PathEvaluator(), *path.points.toList().toTypedArray()
        )
        animator.startDelay = delayTime
        animator.duration = durationTime
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
        return animator
    }

    /**
     * Applies all the given holders to one note image, with a decelerate interpolator. It starts
     * at once and loops forever from the beginning of the cycle.
     */
    private fun startObjectAnim(
        target: ImageView,
        durationTime: Long,
        delayTime: Long,
        vararg mPropertyValuesHolders: PropertyValuesHolder,
    ): ObjectAnimator {
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            target,
            *mPropertyValuesHolders
        )
        animator.interpolator = DecelerateInterpolator()
        animator.startDelay = delayTime
        animator.duration = durationTime
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
        return animator
    }

    /**
     * Also runs from every constructor and from onDetachedFromWindow(). On the first call the
     * animator list is empty, so the loop does nothing.
     */
    fun onCancel() {
        findViewById<MusicButtonLayout>(R.id.btnMusic).stopMusic()
        findViewById<ImageView>(R.id.note_quaver_1).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.note_quaver_2).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.note_quaver_3).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.note_quaver_4).visibility = View.INVISIBLE

        // The notes must be hidden together with end() so that no note stays showing after the
        // animation stops.
        for (objectAnimator in mObjectAnimators) {
            objectAnimator.end()
        }
    }

    /**
     * Called by the "noteQuaver1" path animator on each frame. It shows the note if it was hidden,
     * then sets its x and y to the path point, which is measured from the container's top-left
     * corner.
     */
    fun setNoteQuaver1(newLoc: PathPoint) {
        if (View.INVISIBLE == findViewById<ImageView>(R.id.note_quaver_1).visibility) {
            findViewById<ImageView>(R.id.note_quaver_1).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.note_quaver_1).x = newLoc.mX
        findViewById<ImageView>(R.id.note_quaver_1).y = newLoc.mY
    }

    /**
     * Same as setNoteQuaver1, for the second note and the "noteQuaver2" animator.
     */
    fun setNoteQuaver2(newLoc: PathPoint) {
        if (View.INVISIBLE == findViewById<ImageView>(R.id.note_quaver_2).visibility) {
            findViewById<ImageView>(R.id.note_quaver_2).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.note_quaver_2).x = newLoc.mX
        findViewById<ImageView>(R.id.note_quaver_2).y = newLoc.mY
    }

    /**
     * Same as setNoteQuaver1, for the third note and the "noteQuaver3" animator.
     */
    fun setNoteQuaver3(newLoc: PathPoint) {
        if (View.INVISIBLE == findViewById<ImageView>(R.id.note_quaver_3).visibility) {
            findViewById<ImageView>(R.id.note_quaver_3).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.note_quaver_3).x = newLoc.mX
        findViewById<ImageView>(R.id.note_quaver_3).y = newLoc.mY
    }

    /**
     * Same as setNoteQuaver1, for the fourth note and the "noteQuaver4" animator.
     */
    fun setNoteQuaver4(newLoc: PathPoint) {
        if (View.INVISIBLE == findViewById<ImageView>(R.id.note_quaver_4).visibility) {
            findViewById<ImageView>(R.id.note_quaver_4).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.note_quaver_4).x = newLoc.mX
        findViewById<ImageView>(R.id.note_quaver_4).y = newLoc.mY
    }

    private var path: AnimatorPath? = null
    /**
     * Stops the button and all looping animators when the view leaves the window, so they do not
     * keep calling the note setters.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onCancel()
    }

    /**
     * Example: if the container rect is (100,200)-(500,600) and the note's top-left is (300,500),
     * the path starts at (200,300), and secondBesselCurveTo gets 0, 200 (centerY 400 minus top
     * 200), 100 ((centerX 300 minus left 100) shr 1) and 0.
     */
    private fun setPath() {
        path = AnimatorPath()
        path!!.moveTo(
            (noteQuaverRect.left).getF() - outSideCLRect.left.getF(),
            (noteQuaverRect.top).getF() - outSideCLRect.top.getF()
        )
        path?.secondBesselCurveTo(
            0f,
            outSideCLRect.centerY().getF() - outSideCLRect.top.getF(),
            ((outSideCLRect.centerX() - outSideCLRect.left) shr 1).getF(),
            0f
        )
    }

    private var mRoomEnterCallback:(() ->Unit)? = null
    private fun setTouchListener() {
        setOnTouchListener(
            OnTouchListener { v: View, event: MotionEvent ->
                when (event.action) {
                    // The view's current bounds are recorded only while no dragged position has
                    // been saved. Both the drag point and the down point start at the raw pointer
                    // position.
                    MotionEvent.ACTION_DOWN -> {

                        if(mPreTop == 0
                            && mPreLeft == 0
                            && mPreRight == 0
                            && mPreBottom == 0){
                            mDefTop = top
                            mDefLeft = left
                            mDefRight = right
                            mDefBottom = bottom
                        }
                        mLastPointX = event.rawX
                        mLastPointY = event.rawY
                        mDownX = event.rawX
                        mDownY = event.rawY
                    }
                    MotionEvent.ACTION_UP -> {
                        // A tap is a release within 10 pixels of the down point on both axes.
                        // Because the touch listener consumes the events, the click listener set
                        // with setOnClickListener is found through reflection and called here. Any
                        // exception is ignored, so the tap does nothing.
                        if (Math.abs(event.rawX - mDownX) < 10 && Math.abs(event.rawY - mDownY) < 10) {
                            try {
                                // 获取动态注册的监听器
                                val cls = View::class.java
                                val declaredField = cls.getDeclaredField("mListenerInfo")
                                declaredField.isAccessible = true
                                val obj = declaredField[v]

                                // 触发监听器的执行
                                val dname = obj.javaClass
                                val declaredField1 = dname.getDeclaredField("mOnClickListener")
                                declaredField1.isAccessible = true
                                val listener = declaredField1[obj]
                                if (listener != null && listener is OnClickListener) { // 判断接口，防止条件不成立
                                    listener.onClick(v)
                                }
                            }catch (e: Exception){

                            }
                        }
                        isPressed = false

                        // Clears the drag reference so the next gesture cannot move the view until
                        // a new point is recorded.
                        mLastPointX = -1F

                    }
                    MotionEvent.ACTION_MOVE -> {
                        if(mLastPointX != -1F && mLastPointY != -1F) {
                            // The pointer's change in position is added to all four edges, so the
                            // view keeps its size while it moves.
                            val differentX = event.rawX - mLastPointX
                            val differentY = event.rawY - mLastPointY
                            val newLeft = (left + differentX).toInt()
                            val newTop = (top + differentY).toInt()
                            val newRight = (right + differentX).toInt()
                            val newBottom = (bottom + differentY).toInt()
                            // A move that would take an edge to or past the screen bounds is
                            // rejected. For example, left 50 with a delta of -60 gives -10, so the
                            // view does not move. The reference point is still updated below, so
                            // the rejected distance is dropped, not added to the next move.
                            if(newLeft > 0 && newRight < MyApplication.screamWidth && newTop > 0 && newBottom < MyApplication.screamHeight ){
                                mPreLeft = newLeft
                                mPreTop = newTop
                                mPreRight = newRight
                                mPreBottom = newBottom
                                // The bounds are saved before layout() so the global layout
                                // listener keeps the view at this position.
                                layout(
                                    newLeft,
                                    newTop,
                                    newRight,
                                    newBottom
                                )
                            }

                            if(y <= 0
                                || y >= MyApplication.screamHeight){
                                mLastPointX = event.rawX
                                mLastPointY = event.rawY
                            }else{
                                mLastPointX = event.rawX
                                mLastPointY = event.rawY
                            }
                        }else{
                            mLastPointX = event.rawX
                            mLastPointY = event.rawY
                        }

                    }
                }

                // Returning true consumes every touch event, so the view's own press and click
                // handling never runs.
                true
            }
        )
    }


    companion object {
        private const val NOTE_COUNT = 4
        /**
         * Length of one animation cycle in milliseconds. Each note's start is offset by
         * NOTE_DELAY_TIME.
         */
        const val DURATION_TIME = 8000
        const val NOTE_DELAY_TIME = 2000
    }

    /**
     * The callback is called on a tap, found by the touch listener's ACTION_UP check, through the
     * click listener each constructor sets. A later call replaces the earlier callback.
     */
    fun setRoomEnterCallback(l:() ->Unit){
        mRoomEnterCallback = l
    }
}
