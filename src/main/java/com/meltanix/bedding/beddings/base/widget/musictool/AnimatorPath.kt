package com.meltanix.bedding.beddings.base.widget.musictool

/**
 * The points of a path an ObjectAnimator walks with PathEvaluator, in order.
 */
class AnimatorPath {
    /**
     * PathEvaluator walks the points in the order they were added.
     */
    val points = ArrayList<PathPoint>()

    fun moveTo(x: Float, y: Float) {
        points.add(PathPoint.moveTo(x, y))
    }

    /** A quadratic Bezier curve from the last point to (x, y) with control point (c0X, c0Y). */
    fun secondBesselCurveTo(c0X: Float, c0Y: Float, x: Float, y: Float) {
        points.add(PathPoint.secondBesselCurveTo(c0X, c0Y, x, y))
    }
}
