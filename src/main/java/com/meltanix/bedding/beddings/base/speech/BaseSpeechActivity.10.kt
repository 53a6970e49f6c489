package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.extend.utils.ScoreBeen

abstract class BaseSpeechActivity<P> : BaseActivity<P>() {

  // Returns the first id from listId for which both it and id2 are in the list:
  // that id if both scores pass, otherwise -1. Returns null if no id matches.
  fun lisFromTo(
    list: ArrayList<ScoreBeen>,
    listId: ArrayList<Int>,
    score1: Int,
    id2: Int,
    score2: Int
  ): Int? {
    // A return inside forEach leaves the whole function, so only the first listId whose entry and
    // id2 are both in list decides the result; later ids are never checked.
    listId.forEach { it ->
      var k: ScoreBeen? = null
      var d: ScoreBeen? = null
      // When list holds several entries with the same id, the last one wins, because each match
      // overwrites the earlier one.
      list.forEach { m ->
        if (it != null && m.id == it) {
          k = m
        }
        if (m.id == id2) {
          d = m
        }
      }
      if (k != null && d != null) {
        if (k!!.score >= score1 && d!!.score >= score2) {
          return it
        }
        return -1
      }
    }
    return null
  }


  private fun lisFromTo(
    list: ArrayList<ScoreBeen>,
    listId: ArrayList<Int>,
    score1: Int,
    id2: Int,
    score2: Int,
    id3: Int,
    id4: Int,
    score3: Int
  ): ArrayList<Int>? {
    // Returns [listId entry, id3/id4 entry's id] when all three scores pass, [-1, 0] on any
    // failure or when neither id3 nor id4 is present, and null when no listId entry is found
    // together with id2.
    listId.forEach { it ->
      var k: ScoreBeen? = null
      var d: ScoreBeen? = null
      var w: ScoreBeen? = null
      list.forEach { m ->
        if (it != null && m.id == it) {
          k = m
        }
        if (m.id == id2) {
          d = m
        }
        // If both id3 and id4 are present, whichever comes later in list is kept.
        if (m.id == id3 || m.id == id4) {
          w = m
        }
      }
      if (k != null && d != null) {
        if (k!!.score >= score1 && d!!.score >= score2) {
          if (w == null) {
            return arrayListOf(-1, 0)
          } else {
            if (w!!.score >= score3)
              return arrayListOf(it, w!!.id)
            else
              return arrayListOf(-1, 0)
          }
        }
        return arrayListOf(-1, 0)
      }
    }
    return null
  }

  /**
   * Unlike the method above, a missing id3/id4 entry still counts as a pass and yields [listId
   * entry, -1].
   */
  private fun lisFromTos(
    list: ArrayList<ScoreBeen>,
    listId: ArrayList<Int>,
    score1: Int,
    id2: Int,
    score2: Int,
    id3: Int,
    id4: Int,
    score3: Int
  ): ArrayList<Int>? {
    listId.forEach { it ->
      var k: ScoreBeen? = null
      var d: ScoreBeen? = null
      var w: ScoreBeen? = null
      list.forEach { m ->
        if (it != null && m.id == it) {
          k = m
        }
        if (m.id == id2) {
          d = m
        }
        if (m.id == id3 || m.id == id4) {
          w = m
        }
      }
      if (k != null && d != null) {
        if (k!!.score >= score1 && d!!.score >= score2) {
          if (w == null) {
            return arrayListOf(it, -1)
          } else {
            if (k!!.score >= score1)
              return arrayListOf(it, w!!.id)
            else
              return arrayListOf(-1, 0)
          }
        }
        return arrayListOf(-1, 0)
      }
    }
    return null
  }

  /**
   * Returns null when id is absent. The check is inclusive, so a score of exactly 50 passes the
   * default threshold.
   */
  private fun listAsScore(list: ArrayList<ScoreBeen>, id: Int, toScore: Int? = 50): Boolean? {
    list.forEach {
      if (it.id == id) {
        return it.score >= toScore!!
      }
    }
    return null
  }

  /**
   * Whichever of id1 or id2 appears last in list is the one compared. The result is null only when
   * id3 is absent; otherwise it is [that entry's id] or [-1].
   */
  private fun listAsScores(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    id2: Int,
    toScore1: Int? = 50,
    id3: Int,
    toScore2: Int? = 50
  ): ArrayList<Int>? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    list.forEach {
      if (it.id == id1 || it.id == id2) {
        n = it
      }
      if (it.id == id3) {
        t = it
      }
    }
    if (t == null) {
      return null
    }
    if (t!!.score >= toScore2!!) {
      return if (n!!.score >= toScore1!!) {
        arrayListOf(n!!.id)
      } else
        arrayListOf(-1)
    }
    return arrayListOf(-1)
  }

  /**
   * Returns null unless both ids are present; then both scores must meet their thresholds.
   */
  private fun listAsScore(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    toScore1: Int? = 50,
    id2: Int,
    toScore2: Int? = 50
  ): Boolean? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    list.forEach {
      if (it.id == id1) {
        t = it
      }
      if (it.id == id2) {
        n = it
      }
    }
    return if (t == null || n == null) {
      null
    } else t!!.score >= toScore1!! && n!!.score >= toScore2!!
  }

  // Returns null if id1 or id2 is missing, -1 if their scores fail,
  // -2 if no entry for id3/id4 exists, otherwise that entry's id if its score passes (else -1).
  private fun listAsScoreLR(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    toScore1: Int? = 50,
    id2: Int,
    toScore2: Int? = 50,
    id3: Int,
    id4: Int,
    toScore3: Int? = 50
  ): Int? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    var k: ScoreBeen? = null
    list.forEach {
      if (it.id == id1) {
        t = it
      }
      if (it.id == id2) {
        n = it
      }
      if (it.id == id3 || it.id == id4) {
        k = it
      }
    }
    return if (t == null || n == null) {
      null
    } else {
      if (t!!.score >= toScore1!! && n!!.score >= toScore2!!) {
        if (k == null) {
          -2
        } else if (k!!.score >= toScore3!!) {
          k!!.id
        } else -1
      } else -1
    }
  }

  /**
   * Returns null when neither id1 nor id2 is present, or when id5 is missing. [-1, 0] means a
   * score failed, [t id, -1] means no id3/id4 entry was found, and [t id, k id] means everything
   * passed.
   */
  private fun listAsScore(
    list: ArrayList<ScoreBeen>,
    id1: Int,
    id2: Int,
    toScore1: Int? = 50,
    id3: Int,
    id4: Int,
    toScore2: Int? = 50,
    id5: Int,
    toScore3: Int? = 50
  ): ArrayList<Int>? {
    var t: ScoreBeen? = null
    var n: ScoreBeen? = null
    var k: ScoreBeen? = null
    list.forEach {
      if (it.id == id1 || it.id == id2) {
        t = it
      }
      if (it.id == id3 || it.id == id4) {
        k = it
      }
      if (it.id == id5) {
        n = it
      }
    }
    return if (t == null || n == null) {
      null
    } else if (t!!.score >= toScore1!! && n!!.score >= toScore3!!) {
      if (k != null) {
        if (k!!.score >= toScore2!!) {
          arrayListOf(t!!.id, k!!.id)
        } else arrayListOf(-1, 0)
      } else {
        arrayListOf(t!!.id, -1)
      }
    } else arrayListOf(-1, 0)
  }

  /**
   * Starts empty.
   */
  var mpeV2B1: ArrayList<Int> = arrayListOf(
  )


}
