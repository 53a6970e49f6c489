/*
 * Plain data holder for mattress state: an outer bean with a list BP, and one nested BPBean per
 * entry whose nine fields mix ints and strings. The accessors only read and write fields, with no
 * checks or conversion.
 */
package mirivia.cn.smartbedsdk.beans;

import java.util.List;

public class MattressInfoBean {


    /**
     * Null until set. getBP returns this same list object, so a caller that changes it changes the
     * bean.
     */
    public List<BPBean> BP;

    public List<BPBean> getBP() {
        return BP;
    }

    public void setBP(List<BPBean> BP) {
        this.BP = BP;
    }

    /**
     * Unset fields keep Java defaults: the six int fields read 0, and status, ps_protect and
     * ps_status read null. An int value of 0 therefore looks the same as a missing one.
     */
    public static class BPBean {

        public String status;
        public int bed_is_preson;
        public int angular1;
        public int AI;
        public int ai_switch;
        public int posture;
        public String ps_protect;
        public int angular2;
        public String ps_status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getBed_is_preson() {
            return bed_is_preson;
        }

        public void setBed_is_preson(int bed_is_preson) {
            this.bed_is_preson = bed_is_preson;
        }

        public int getAngular1() {
            return angular1;
        }

        public void setAngular1(int angular1) {
            this.angular1 = angular1;
        }

        /**
         * getAI and getAi_switch read two separate fields, AI and ai_switch.
         */
        public int getAI() {
            return AI;
        }

        public void setAI(int AI) {
            this.AI = AI;
        }

        public int getAi_switch() {
            return ai_switch;
        }

        public void setAi_switch(int ai_switch) {
            this.ai_switch = ai_switch;
        }

        public int getPosture() {
            return posture;
        }

        public void setPosture(int posture) {
            this.posture = posture;
        }

        public String getPs_protect() {
            return ps_protect;
        }

        public void setPs_protect(String ps_protect) {
            this.ps_protect = ps_protect;
        }

        public int getAngular2() {
            return angular2;
        }

        public void setAngular2(int angular2) {
            this.angular2 = angular2;
        }

        public String getPs_status() {
            return ps_status;
        }

        public void setPs_status(String ps_status) {
            this.ps_status = ps_status;
        }
    }
}
