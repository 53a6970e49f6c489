/*
 * Wraps each remote-control service endpoint as one blocking method that builds "key=value"
 * parameter strings and sends them through one shared HttpUtil. It parses the JSON reply into a
 * BaseR wrapper with Gson TypeTokens. Any exception during parsing becomes a BaseR with error code
 * -2 and a message prefixed by the endpoint name, so callers receive a result object instead of an
 * exception. Matching for type 7 is routed through getRemoteMatched("remotes") and reshaped into a
 * MatchingResult. The rfMatch and remoteCmds replies are also re-read as raw JSONObjects and
 * passed to RemoteCtrl.parseJs together with the typed data.
 */
package com.dorlavex.yaokansdk.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dorlavex.yaokansdk.model.AreaResult;
import com.dorlavex.yaokansdk.model.BaseR;
import com.dorlavex.yaokansdk.model.BrandResult;
import com.dorlavex.yaokansdk.model.DeviceTypeResult;
import com.dorlavex.yaokansdk.model.DidResult;
import com.dorlavex.yaokansdk.model.InitR;
import com.dorlavex.yaokansdk.model.KeyValue;
import com.dorlavex.yaokansdk.model.MatchingData;
import com.dorlavex.yaokansdk.model.MatchingResult;
import com.dorlavex.yaokansdk.model.OperatorResult;
import com.dorlavex.yaokansdk.model.RcMatch;
import com.dorlavex.yaokansdk.model.RcMatchResult;
import com.dorlavex.yaokansdk.model.RemoteCtrl;
import com.dorlavex.yaokansdk.model.Room;
import com.dorlavex.yaokansdk.model.StudyResult;
import com.dorlavex.yaokansdk.utils.JsonUtil;
import com.dorlavex.yaokansdk.utils.Logger;
import com.meltanix.pbase.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class YkanIRInterfaceImpl {
	/**
	 * Log tag used by every catch block below.
	 */
	private final String TAG = "YKk";
	private final static String NOT_SET_LISTENER = "you have not didSet YKanHttpListener!";
	private  String domain="ykc.dorlavex.com";
	/**
	 * Evaluated once when the object is constructed, so reassigning domain afterwards does not
	 * change the base URL used by the requests.
	 */
	private  String url_prefix=Config.INSTANCE.url("https://"+domain+"/api/v1/");
	/**
	 * One HttpUtil instance serves every request made by this object.
	 */
	private HttpUtil httpUtil = new HttpUtil();

	/**
	 * Appends the endpoint name directly to url_prefix with no separator, so "types" becomes
	 * url_prefix + "types"; it is used for GET requests as well as POST.
	 */
	private String getPostUrl(String method) {
		return url_prefix + method;
	}
	/****
	 * 运营商初始化
	 * @param appId appId
	 * @return initR
	 */
	public  BaseR<InitR> init(String appId){
		String url= getPostUrl("init");
		List<String> params=new ArrayList<>();
		params.add("appId=" + appId);
		// Unlike most calls here, init is sent as a POST; the third argument is the endpoint name.
		String json=httpUtil.postMethod(url,params,"init");
		BaseR<InitR> baseR;
		try {
			// The anonymous TypeToken subclass keeps the full generic type BaseR<InitR>, so the
			// nested data is parsed as InitR and not as a raw map.
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<InitR>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			// Replaces the failed parse with an error result whose code is -2 and whose message is
			// "init" followed by the exception text.
			baseR = new BaseR<>();
			baseR.setMessage("init"+e.getMessage());
			baseR.setErrorCode(-2);
		}


		return baseR;
	}
	/****
	 * 获取设备类型列表
	 * @return 设备信息
	 */
	public  BaseR<DeviceTypeResult> getDeviceType(){
		String url=getPostUrl("types");
		// Null is passed because this endpoint takes no query parameters; other parameterless
		// calls below pass an empty list instead.
		String json=httpUtil.getMethod(url, null, "types");
		BaseR<DeviceTypeResult> baseR;
		try {
			baseR =  JsonUtil.parseObjecta(json,new TypeToken<BaseR<DeviceTypeResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("types"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}
	/**
	 * 获取指定类型品牌
	 * @param tid  类型id
	 * @return 品牌信息
	 */
	public  BaseR<BrandResult> getBrandsByType(int tid){
		String url = getPostUrl("brands");
		List<String> params = new ArrayList<>();
		params.add("tid="+tid);
		String json=httpUtil.getMethod(url, params, "brands");
		BaseR<BrandResult> baseR;
		try {
			baseR =  JsonUtil.parseObjecta(json,new TypeToken<BaseR<BrandResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("brands"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}
	/**
	 * 获取运营商
	 * @return 运营商信息
	 */
	public  BaseR<OperatorResult> getProvidersByAreaId(String areaId){
		String url= getPostUrl("operators");
		List<String> params = new ArrayList<>();
		params.add("areaId="+areaId);
		String json=httpUtil.getMethod(url, params, "operators");
		BaseR<OperatorResult> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<OperatorResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("operators"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}

	/***
	 * 上传学习码
	 * @param  remoteCtrl  接收远程调用传来的参数
	 * @return 上传结果
	 */
	public  BaseR<StudyResult> uploadLearnRemote(String mac,RemoteCtrl remoteCtrl,String rc_command,String fun_code){
		// Rejects a null remote or an empty studyId locally and returns code -2 without any
		// network request; the message tells which of the two cases occurred.
		if (remoteCtrl==null||TextUtils.isEmpty(remoteCtrl.getStudyId())) { //外层抛出不需要走后台网络请求
			BaseR<StudyResult> baseR= new BaseR<>();
			baseR.setMessage(remoteCtrl==null?"遥控器为空":"studyID为空");
			baseR.setErrorCode(-2);
			return baseR;
		}
		String methodSel = "editLearnRemote";
		// A studyId of "0" selects uploadLearnRemote, which creates a new learned remote; any
		// other value selects editLearnRemote for an existing one.
		if("0".equals(remoteCtrl.getStudyId())){
			methodSel="uploadLearnRemote";
		}
		String url = getPostUrl(methodSel);
		List<String>	params=new ArrayList<>();
		if("0".equals(remoteCtrl.getStudyId())) {
			params.add("bid=" + remoteCtrl.getBid());
			// Inside this branch studyId is already "0", so the ternary always yields "0".
			params.add("id=" + (!TextUtils.isEmpty(remoteCtrl.getStudyId())?remoteCtrl.getStudyId():"0"));
			// Prefers the remote's own MAC and falls back to the mac argument only when that is
			// empty.
			params.add("mac=" + (!TextUtils.isEmpty(remoteCtrl.getMac())?remoteCtrl.getMac():mac));
			params.add("model=" + remoteCtrl.getBe_rmodel());
			params.add("rc_command=" + rc_command);
			params.add("rid=" + remoteCtrl.getRid());
			params.add("tid=" + remoteCtrl.getBe_rc_type());
			params.add("fun_code=" + fun_code);
			params.add("ui=0");
		}else{
			// The edit request sends only the command, the function code and the existing studyId,
			// which goes in as rid.
			params.add("rc_command=" + rc_command);
			params.add("rid=" + remoteCtrl.getStudyId());
			params.add("fun_code=" + fun_code);
		}
		String json = httpUtil.postMethod(url,params,methodSel);
		BaseR<StudyResult> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<StudyResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			// The error message is prefixed with whichever endpoint was chosen above.
			baseR.setMessage(methodSel+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}


	/**
	 * 获取国家，省，城市列表
	 * @param  areaId areaId
	 * @return 省/国家信息
	 */
	public  BaseR<AreaResult> getAreas(int areaId){
		String url= getPostUrl("areas");
		List<String> paras=new ArrayList<>();
		paras.add("areaId="+ areaId);
		String json=httpUtil.getMethod(url, paras, "areas");
		BaseR<AreaResult> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<AreaResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("areas"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}

	/**
	 * 查询指定类型品牌照的扣码
	 * @param tid      类型id
	 * @param bid      品牌id
	 * @return 扣码信息
	 */
	public  BaseR<MatchingResult>getMatchingResult(int tid, int bid){
		String url= getPostUrl("match1");
		List<String> paras=new ArrayList<>();
		paras.add("tid="+tid);
		paras.add("bid="+bid);
		String json=httpUtil.getMethod(url, paras, "match1");
		BaseR<MatchingResult> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<MatchingResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("match1"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}

	/**
	 *
	 * @param types 类型id
	 * @param bid   品牌id
	 * @param gid   运营商id
	 * @return 扣码信息，类型7且无匹配结果时为null
	 */
	public  BaseR<MatchingResult>getMatchingResult(int types,int bid,int gid){
		// For type 7 with no hits this stays null and is returned as null, as the javadoc says.
		BaseR<MatchingResult> baseR=null;
		try {
			// Type 7 uses the "remotes" list instead of match2, and gid is ignored on this path.
			if (types==7){
				BaseR<RcMatchResult> response_hits=getRemoteMatched(types,bid);
				if (response_hits!=null&&response_hits.getData()!=null&&response_hits.getData().getTotal()>0){
					baseR = new BaseR<>();
					MatchingResult matchingResult=new MatchingResult();
					matchingResult.setTotal(response_hits.getData().getTotal());
					int index = 0;
					// The array length comes from the reported total and the result entries fill
					// it in order. With total 3 and two entries the last slot stays null; more
					// entries than total throw, and the catch below handles that.
					MatchingData []matchingDatas=new MatchingData[matchingResult.getTotal()];
					for (RcMatch rcMatch:response_hits.getData().getResult()){
						MatchingData matchingData=new MatchingData();
						matchingData.setRid(rcMatch.getRc_id());
						matchingData.setOrderNo(rcMatch.getOrder_no());
						matchingDatas[index]=matchingData;
						index++;
					}
					matchingResult.setResult(matchingDatas);
					baseR.setData(matchingResult);
				}
			}else {
				String url= getPostUrl("match2");
				List<String> paras=new ArrayList<>();
				paras.add("tid="+types);
				paras.add("bid="+bid);
				paras.add("gid="+gid);
				String json=httpUtil.getMethod(url, paras, "match2");
				// Parsing runs inside the outer try, so its failures share the "getMatchingResult"
				// error path with the type-7 branch.
				baseR  = JsonUtil.parseObjecta(json,new TypeToken<BaseR<MatchingResult>>(){}.getType());
			}
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("getMatchingResult"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}
	/**
	 *
	 * @param tid 类型id
	 * @param bid 品牌id
	 * @return RcMatchResult
	 */
	public  BaseR<RcMatchResult> getRemoteMatched(int tid,int bid){
		String url= getPostUrl("remotes");
		List<String> params=new ArrayList<>();
		// Same tid and bid as match1, but sent to "remotes" and parsed as a list of RcMatch
		// entries.
		params.add("bid="+bid);
		params.add("tid="+tid);
		String json=httpUtil.getMethod(url, params, "remotes");
		BaseR<RcMatchResult> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<RcMatchResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("remotes"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}
	/***
	 *  射频遥控器匹配码
	 * @param mac mac地址
	 * @param tid   类型ID
	 * @param bid     品牌ID
	 * @param deviceId 设备ID
	 * @return rfMatch
	 */
	public  BaseR<RemoteCtrl> getRemoteMatched(String mac,int tid,int bid,String deviceId){
		String url= getPostUrl("rfMatch");
		List<String> params=new ArrayList<>();
		params.add("mac="+mac);
		params.add("bid="+bid);
		params.add("tid="+tid);
		params.add("deviceId="+deviceId);
		String json=httpUtil.getMethod(url, params, "rfMatch");
		BaseR<RemoteCtrl> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<RemoteCtrl>>(){}.getType());

			// A reply that is not a valid JSON object is only logged here, and parseJs then
			// receives a null jsonObj.
			JSONObject jsonObj=null;
			try {
				jsonObj=new JSONObject(json);
			}catch (JSONException e){
				Logger.e("json error:"+e.getMessage());
			}
			// parseJs receives both the typed data and the raw JSON, and its return value replaces
			// the data.
			RemoteCtrl tmp= RemoteCtrl.parseJs(baseR.getData(),jsonObj);
			if (tmp!=null){
				// The RF flag, type, device id and brand are filled from the request arguments
				// rather than from the reply.
				tmp.setRf("1");
				tmp.setBe_rc_type(tid);
				tmp.setDevice_id(deviceId);
				tmp.setBid(bid);
			}
			// If parseJs returns null, the response carries null data without an error code.
			baseR.setData(tmp);
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("rfMatch"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}

	/*****
	 *  获取did
	 * @return didr
	 */
	public  BaseR<DidResult> getDid(){
		String url= getPostUrl("did");
		List<String> params = new ArrayList<>();
		// Sends an empty parameter list because this request carries no parameters.
		String json=httpUtil.getMethod(url, params, "did");
		BaseR<DidResult> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<DidResult>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("did"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}

	/***
	 *  获取预配置扣码可控制的按键
	 * @param rcType  扣码类型
	 * @return 指定类型列表
	 */
	public  BaseR<HashMap<String,KeyValue>>getAliceList(int rcType){
		String url = getPostUrl("aliasList");
		List<String> params = new ArrayList<>();
		params.add("tid="+rcType);
		String json = httpUtil.getMethod(url, params, "aliasList");
		BaseR<HashMap<String,KeyValue>> baseR;
		try {
			// The data is parsed as a map from a string key to a KeyValue.
			baseR =JsonUtil.parseObjecta(json,new TypeToken<BaseR<HashMap<String,KeyValue>>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("aliasList"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}

	/***
	 * 获取遥控器房间列表
	 * @return 房间信息
	 */
	public  BaseR<List<Room>>getPlaceList(){
		String url = getPostUrl("placeList");
		List<String> params = new ArrayList<>();
		// Like getDid, this sends an empty parameter list and parses the data as a list of Room.
		String json = httpUtil.getMethod(url, params, "placeList");
		BaseR<List<Room>> baseR;
		try {
			baseR = JsonUtil.parseObjecta(json,new TypeToken<BaseR<List<Room>>>(){}.getType());
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			baseR = new BaseR<>();
			baseR.setMessage("placeList"+e.getMessage());
			baseR.setErrorCode(-2);
		}
		return baseR;
	}
	/*** 获取某一遥控器详情
	 *
	 * @param rid 遥控器id
	 * @param type 遥控器类型
	 * @return 遥控器详情
	 */
	public  BaseR<RemoteCtrl>remoteInfo(String rid,int type){
		String url= getPostUrl("remoteCmds");
		List<String> params=new ArrayList<>();
		params.add("rid="+rid);
		params.add("tid="+type);
		// The rid is sent unchanged as a string, together with the numeric type as tid.
		String json= httpUtil.getMethod(url, params, "remoteCmds");
		BaseR<RemoteCtrl> result;
		try {
			result=JsonUtil.parseObjecta(json,new TypeToken<BaseR<RemoteCtrl>>(){}.getType());

			JSONObject jsonObj=null;
			try {
				jsonObj=new JSONObject(json);
			}catch (JSONException e){
				Logger.e("json error:"+e.getMessage());
			}
			// Same raw-JSON pass as rfMatch, but nothing is overridden afterwards.
			result.setData(RemoteCtrl.parseJs(result.getData(),jsonObj));
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			result = new BaseR<>();
			result.setMessage("remoteCmds"+e.getMessage());
			result.setErrorCode(-2);
		}
		return result;
	}
}
