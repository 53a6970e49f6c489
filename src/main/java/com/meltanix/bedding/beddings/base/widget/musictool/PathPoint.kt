package com.meltanix.bedding.beddings.base.widget.musictool

/**
 * One step of an AnimatorPath: where it ends (mX, mY), how it gets there (mOperation: a jump or
 * a quadratic, second-order Bezier curve) and, for a curve, its control point.
 */
class PathPoint private constructor(
    val mOperation: Int,
    val mX: Float,
    val mY: Float,
    val mControl0X: Float = 0f,
    val mControl0Y: Float = 0f
) {
    companion object {
        const val MOVE = 0
        const val SECOND_CURVE = 1

        /**
         * A jump has no control point, so both control fields stay 0.
         */
        fun moveTo(x: Float, y: Float) = PathPoint(MOVE, x, y)
        /**
         * Takes the control point first and then the end point, the reverse of the constructor's
         * order.
         */
        fun secondBesselCurveTo(c0X: Float, c0Y: Float, x: Float, y: Float) =
            PathPoint(SECOND_CURVE, x, y, c0X, c0Y)
    }
}
