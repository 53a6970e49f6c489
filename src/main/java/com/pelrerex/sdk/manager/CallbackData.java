/*
 * Result envelope handed to listeners, holding a status, frame, message, callback and notify type
 * codes, a typed result and an optional short array. Status starts as StatusCode.FAIL, so a fresh
 * instance reports failure until setStatus gives it StatusCode.SUCCESS.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.constant.StatusCode;

public class CallbackData<T> {
	private short status=StatusCode.FAIL;// 返回状态,0请求成功，其它状态失败
	/**
	 * A value of -1 means no frame type has been set yet.
	 */
	private byte frameType=-1;
	private short msgType;
	private short callbackType;
	private short notifyType;
	private T result;// 返回结果
	private short[] data;
	
	/**
	 * Only an exact match with StatusCode.SUCCESS counts; every other status is a failure.
	 */
	public boolean isSuccess(){
		return status==StatusCode.SUCCESS;
	}
	
	public short getStatus() {
		return status;
	}
	public void setStatus(short status) {
		this.status = status;
	}
	
	public byte getFrameType() {
		return frameType;
	}
	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}
	public short getMsgType() {
		return msgType;
	}
	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}
	public T getResult() {
		return result;
	}
	public short getCallbackType() {
		return callbackType;
	}
	public void setCallbackType(short type) {
		this.callbackType = type;
	}
	public short getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(short type) {
		this.notifyType = type;
	}
	public void setResult(T result) {
		this.result = result;
	}

    public short[] getData(){
        return data;
    }

    public void  setData( short[] data){
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only status, callbackType and result; frameType, msgType, notifyType and data are
        // omitted.
        return "CallbackData{ status=" + status + ", type=" + callbackType +
                ", result=" + result +
                "}";
    }
}
