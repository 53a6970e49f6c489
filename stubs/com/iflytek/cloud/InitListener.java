/*
 * Stand-in for iFlytek MSC (com.iflytek.cloud), the vendor speech engine (wake word and offline
 * grammar recognition), which no registry here serves: only the members this app calls.
 */
package com.iflytek.cloud;

/** Told once a recognizer or wakeuper is ready, with ErrorCode.SUCCESS or an error code. */
public interface InitListener {
    void onInit(int code);
}
