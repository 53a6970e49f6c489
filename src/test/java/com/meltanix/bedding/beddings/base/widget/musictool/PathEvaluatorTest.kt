/*
 * Checks that PathEvaluator moves a point along the quadratic curve that
 * AnimatorPath.secondBesselCurveTo records. Going from (0,0) to (100,100) with control point
 * (0,100), t = 0.5 gives x = 0.25·0 + 0.5·0 + 0.25·100 = 25 and y = 0 + 0.5·100 + 0.25·100 = 75,
 * and t = 1 lands exactly on the end point.
 */
package com.meltanix.bedding.beddings.base.widget.musictool

import org.junit.Assert.assertEquals
import org.junit.Test

class PathEvaluatorTest {

    @Test
    fun aNoteFollowsTheQuadraticCurveThroughItsControlPoint() {
        val path = AnimatorPath()
        path.moveTo(0f, 0f)
        path.secondBesselCurveTo(0f, 100f, 100f, 100f)
        val (start, end) = path.points

        val half = PathEvaluator().evaluate(0.5f, start, end)
        val last = PathEvaluator().evaluate(1f, start, end)

        // (1-t)^2 * P0 + 2t(1-t) * C + t^2 * P1 at t = 0.5
        assertEquals(25f, half.mX, 1e-4f)
        assertEquals(75f, half.mY, 1e-4f)
        assertEquals(100f, last.mX, 1e-4f)
        assertEquals(100f, last.mY, 1e-4f)
    }
}
