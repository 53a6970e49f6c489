package com.meltanix.bedding.beddings.base.widget.musictool

import android.animation.TypeEvaluator

/**
 * The point at fraction t between two path points, following the end point's operation: a jump
 * for MOVE, a quadratic Bezier curve for SECOND_CURVE.
 */
class PathEvaluator : TypeEvaluator<PathPoint> {
    override fun evaluate(t: Float, startValue: PathPoint, endValue: PathPoint): PathPoint {
        return when (endValue.mOperation) {
            PathPoint.SECOND_CURVE -> {
                val u = 1 - t
                // Quadratic Bezier (1-t)²·start + 2t(1-t)·control + t²·end; at t = 0.5 that is
                // start/4 + control/2 + end/4.
                PathPoint.moveTo(
                    u * u * startValue.mX + 2 * t * u * endValue.mControl0X + t * t * endValue.mX,
                    u * u * startValue.mY + 2 * t * u * endValue.mControl0Y + t * t * endValue.mY
                )
            }
            else -> PathPoint.moveTo(endValue.mX, endValue.mY)
        }
    }
}
