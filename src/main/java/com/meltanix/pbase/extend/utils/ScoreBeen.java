/*
 * Mutable pair holding an integer id with its integer score.
 */
package com.meltanix.pbase.extend.utils;

public class ScoreBeen {

    public int id;
    public int score;
    public ScoreBeen(int id,int score){
        this.id=id;
        this.score=score;
    }
}
