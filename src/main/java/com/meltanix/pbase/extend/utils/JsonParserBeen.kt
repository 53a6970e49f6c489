package com.meltanix.pbase.extend.utils

/**
 * One recognition result of the local grammar: the words heard, the score of the whole sentence
 * and, per word the grammar gives an id (e.g. 101 head, 105 up, 0..10 a number), that id with the
 * word's score. The speech handlers match their commands on [list].
 */
class JsonParserBeen(val name: String, val score: Int, val list: ArrayList<ScoreBeen>)
