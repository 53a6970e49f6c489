/*
 * Pushes one file over a caller-supplied pair of byte streams using a fixed packet sequence. First
 * it sends a connect packet, then a name packet, then the file in chunks of at most bufSize bytes,
 * then a disconnect packet. Each step waits for one reply and checks only its first byte. Every
 * packet starts with an opcode byte followed by a two-byte big-endian total length that counts the
 * packet's own header.
 */
package com.pelrerex.sdk.core.nox.util;

import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ObexUtil {

	/**
	 * The instance only writes to and reads from the two streams and never closes them; the caller
	 * owns them.
	 */
	private InputStream inStream;
	private OutputStream outStream;
	/**
	 * 10240 bytes. It sets the file chunk size and is also written into the connect packet.
	 */
	private short bufSize = 10 * 1024;


	public ObexUtil(InputStream inStream, OutputStream outStream) {
		this.inStream = inStream;
		this.outStream = outStream;
	}

	/**
	 * Seven bytes: bytes 1–2 hold the length 0x0007, and bytes 5–6 are the two bytes
	 * ByteUtil.short2byte returns for bufSize.
	 */
	private byte[] getConnectCmd() {
		byte[] len = ByteUtil.short2byte(bufSize);
		byte[] cmd = new byte[7];
		cmd[0] = (byte) 0x80;
		cmd[2] = 0x07;
		cmd[3] = 0x10;
		cmd[5] = len[0];
		cmd[6] = len[1];
		return cmd;
	}
	
	/**
	 * The name is encoded as UTF-16 big-endian without a byte-order mark, followed by two zero
	 * bytes. Example: "a.txt" becomes 10 bytes, so the header length is 10+5=15 and the whole
	 * packet is 3+5+10=18.
	 */
	private byte[] getFileNameCmd(String fileName) {
		byte[] fname = null;
		try {
			fname = fileName.getBytes("UnicodeBigUnmarked");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int len = 3 + 5 + fname.length;
		byte[] cmd = new byte[len];
		cmd[0] = (byte) 0x82;
		cmd[1] = (byte) ((len >> 8) & 0xff);
		cmd[2] = (byte) (len & 0xff);

		cmd[3] = 0x01;
		cmd[4] = (byte) (((fname.length + 5) >> 8) & 0xff);
		cmd[5] = (byte) ((fname.length + 5) & 0xff);

		int i = 0;
		for (i = 0; i < (fname.length); i++) {
			cmd[i + 6] = fname[i];
		}
		cmd[i + 6] = 0;
		cmd[i + 6 + 1] = 0;
		return cmd;
	}
	
	public boolean sendFile(File file) {
		return sendFile(file, null);
	}
	
	/**
	 * A null or missing file gives false. The opened stream is handed to the three-argument
	 * overload, which closes it.
	 */
	public boolean sendFile(File file, IResultCallback<Integer> callback) {
		if(file != null && file.exists()){
			try {
				FileInputStream fin = new FileInputStream(file);
				return sendFile(file.getName(),fin, callback);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The name must be non-empty and fin non-null, or the call returns false without writing. fin
	 * is always closed before returning from this branch, even after an exception.
	 */
	public boolean sendFile(String fileName, InputStream fin, IResultCallback<Integer> callback) {
		if (!TextUtils.isEmpty(fileName) && fin != null) {
			boolean result = false;
			try {
				byte[] conCmd = getConnectCmd();// 需要先执行connect 命令
				outStream.write(conCmd);
				outStream.flush();
				SdkLog.log("bt write------connect");
				byte[] resp = new byte[7];
				int len = inStream.read(resp);
				SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(resp));
				if (len > 0 && resp[0] == (byte) 0xA0) {
					byte[] fnameCmd = getFileNameCmd(fileName);
					outStream.write(fnameCmd);
					outStream.flush();
					SdkLog.log("bt write------filename:" + fileName);
					// This 3-byte buffer is reused for every later reply, and only its first byte
					// is checked.
					resp = new byte[3];
					len = inStream.read(resp);
					SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(resp));
					if (len > 0 && resp[0] == (byte) 0xA0) {
						// For a freshly opened FileInputStream this is the file size, and it
						// decides which chunk is sent as the last one.
						int fileLen = fin.available();
						int recvLen = 0;
						byte[] buf = new byte[bufSize];
						boolean bodyOK = true;
						int readLen = -1;
						int prePercent = -1;
						int curPercent = -1;
						// Example with a 25000-byte file, where each read fills the buffer: 10240
						// (total 10240) and 10240 (total 20480) go as body packets; the final 4520
						// bytes make the total equal fileLen, so they go as the end packet.
						while ((readLen = fin.read(buf)) != -1) {
							recvLen += readLen;
							byte[] data = new byte[readLen];
							System.arraycopy(buf, 0, data, 0, readLen);

							if(recvLen < fileLen){
								if (bodyOK) {
									byte[] body = buildFileBody(data);
									outStream.write(body);
									outStream.flush();
									SdkLog.log("bt write------body");
									len = inStream.read(resp);
									SdkLog.log("read--------len:" + len + ",data:"
											+ Arrays.toString(resp));
									// A body reply must start with 0x90. Any other byte, or an
									// empty read, makes the next iteration break.
									if(len > 0 && resp[0] == (byte) 0x90){
										bodyOK = true;
									}else{
										bodyOK = false;
									}
								}else{
									break;
								}
							}else{
								if(bodyOK){
									byte[] endBody = buildFileEnd(data);
									outStream.write(endBody);
									outStream.flush();
									SdkLog.log("bt write------endbody");
									len = inStream.read(resp);
									SdkLog.log("read--------len:" + len + ",data:"
											+ Arrays.toString(resp));
									// The end packet's reply must start with 0xA0 for the transfer
									// to count as done.
									if(len > 0 && resp[0] == (byte) 0xA0){
										bodyOK = true;
									}else{
										bodyOK = false;
									}
								}else{
									break;
								}
							}
							
							if(callback != null){
								// Using the example above, progress reports are 40, 81 and 100. A
								// percentage is reported only when it rises, with status 0 and
								// callback type 1004.
								curPercent = (int)((float)recvLen/fileLen*100);
								if(curPercent > prePercent){
									CallbackData<Integer> result1 = new CallbackData<Integer>();
									result1.setStatus((short) 0);
									result1.setCallbackType((short) 1004);
									result1.setResult(curPercent);
									callback.onResultCallback(result1);
									prePercent = curPercent;
								}
							}
						}
						// Reached with bodyOK still true after every chunk was accepted, or at
						// once for an empty file, where no chunk is sent. The disconnect reply is
						// read but not checked.
						if (bodyOK) {
							byte[] disCmd = getDisconnectCmd();
							outStream.write(disCmd);
							outStream.flush();
							SdkLog.log("bt write------disconnect:");
							len = inStream.read(resp);
							SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(resp));
							result = true;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SdkLog.log("send file err----------" + e.getMessage());
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
		return false;
	}

	/**
	 * Layout: 0x02, two-byte total length, the 0x48 header byte, a two-byte header length, then
	 * the data. 10240 data bytes give a total of 10246 and a header length of 10243.
	 */
	public static byte[] buildFileBody(byte[] data) {
		int len = 3 + 3 + data.length;
		byte[] snd = new byte[len];
		snd[0] = 0x02;
		snd[1] = (byte) ((len >> 8) & 0xff);
		snd[2] = (byte) ((len) & 0xff);
		snd[3] = 0x48;
		snd[4] = (byte) (((data.length + 3) >> 8) & 0xff);
		snd[5] = (byte) (((data.length + 3)) & 0xff);
		int i = 0;
		for (i = 0; i < data.length; i++) {
			snd[i + 6] = data[i];
		}
		return snd;
	}

	/**
	 * Same layout as buildFileBody, but it uses opcode 0x82 and header byte 0x49 to mark the final
	 * chunk.
	 */
	public static byte[] buildFileEnd(byte[] data) {
		int len = 3 + 3 + data.length;
		byte[] snd = new byte[len];
		snd[0] = (byte) 0x82;
		snd[1] = (byte) ((len >> 8) & 0xff);
		snd[2] = (byte) (len & 0xff);
		snd[3] = 0x49;
		snd[4] = (byte) (((data.length + 3) >> 8) & 0xff);
		snd[5] = (byte) (((data.length + 3)) & 0xff);
		int i = 0;
		for (i = 0; i < data.length; i++) {
			snd[i + 6] = data[i];
		}
		return snd;
	}

	/**
	 * Three bytes: 0x81 followed by the length 0x0003.
	 */
	private byte[] getDisconnectCmd() {
		byte[] disCmd = new byte[3];
		disCmd[0] = (byte) 0x81;
		disCmd[2] = 0x03;
		return disCmd;
	}

}
