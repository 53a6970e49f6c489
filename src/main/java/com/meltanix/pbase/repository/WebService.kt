/*
 * Declares the server API as a Retrofit interface in which each method maps to one relative path,
 * resolved against the base URL set in RetrofitRepository. Calling a method through that proxy
 * yields an Observable that sends the request on subscribe and emits the parsed body.
 * @FormUrlEncoded POST methods send their @Field values as a form body, which matches the form
 * Content-Type that the repository's interceptor sets. GET methods send @Query values in the URL.
 * updataUserHead is the only multipart call, and its multipart Content-Type makes that interceptor
 * leave the header alone.
 */
package com.meltanix.pbase.repository

import com.meltanix.pbase.bleservice.been.BindStatueBeen
import com.meltanix.pbase.been.BandConnectPersion
import com.meltanix.pbase.been.BandSuggestBeen
import com.meltanix.pbase.been.BandTimeBeen
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.been.DeviceSeriesBeen
import com.meltanix.pbase.been.MusicBeen
import com.meltanix.pbase.been.SleepInfoBeen
import com.meltanix.pbase.been.TimeAndWeek
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.been.VersionBeen
import com.meltanix.pbase.extend.utils.LanguageUtil
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface WebService {

    /**
     * 忘记密码 重置密码
     */
    @FormUrlEncoded
    @POST("user/rePassword")
    fun rePassword(@Field("phone") phoneNumber: String,
                   @Field("verificationCode") verificationCode: String,
                   @Field("password") password: String
    ): Observable<BaseResponse<Boolean>>

    /**
     * 登录
     * /user/login
     */
    @FormUrlEncoded
    @POST("user/login")
    fun loginWithPhone(@Field("phone") phone: String,
                       @Field("password") passWord: String
    ): Observable<BaseResponse<UserInfo>>


    /**
     * 获取版本更新信息
     * /changeLog/getVersion
     */
    @GET("changeLog/getVersion")
    fun getVersion(): Observable<BaseResponse<VersionBeen>>


    /**
     * 根据手机号发送验证码 -- 注册
     * /user/sendCode
     */
    @FormUrlEncoded
    @POST("user/sendCode")
    fun sendCodeRegister(@Field("phone") phone: String,
                         @Field("verificationCodeOperation") verificationCodeOperation: String = "REGISTER"
    ): Observable<BaseResponse<String>>

    /**
     * 根据手机号发送验证码 -- 忘记密码
     * /user/sendCode
     */
    @FormUrlEncoded
    @POST("user/sendCode")
    fun sendCodeForget(@Field("phone") phone: String,
                       @Field("verificationCodeOperation") verificationCodeOperation: String = "FORGET"
    ): Observable<BaseResponse<String>>

    /**
     * 注销
     */
    @FormUrlEncoded
    @POST("user/cancellation")
    fun cancellation(@Field("userId") userId: String): Observable<BaseResponse<String>>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/register")
    fun register(@Field("phone") username: String, @Field("verificationCode") verificationCode: String,
                 @Field("password") password: String, @Field("gender") gender: String,
                 @Field("stature") stature: Double, @Field("weight") weight: Double, @Field("birthday") birthday: Long?
    ): Observable<BaseResponse<UserInfo>>

    /**
     * 获取建议
     * /suggest/get
     */
    @GET("suggest/get")
    fun suggest(@Query("locale") locale: String = LanguageUtil.getCurrentLanguage()): Observable<BaseResponse<BandSuggestBeen>>

    /**
     * 获取时间和星期格式.
     * /mpeEquipment/getTimeAndWeek
     */
    @GET("mpeEquipment/getTimeAndWeek")
    fun getTimeAndWeek(@Query("locale") locale: String = LanguageUtil.getCurrentLanguage()): Observable<BaseResponse<TimeAndWeek>>

    /**
     * 获取设备列表
     * mpeEquipment/list
     */
    @GET("mpeEquipment/list")
    fun mpeEquipmentList(): Observable<BaseResponse<DeviceSeriesBeen>>


    /**
     * 获取自动上传时间
     * listSleepTime
     */
    @FormUrlEncoded
    @POST("listSleepTime")
    fun getAutoTime(@Field("mac") mac: String): Observable<BaseResponse<MutableList<BandTimeBeen>>>

    /**
     * 设置手环自动监测时段
     */
    @FormUrlEncoded
    @POST("autoStartConfig")
    fun autoStartConfig(@Field("mac") mac: String, @Field("startTime") startTime: String, @Field("endTime") endTime: String,
                        @Field("autoSleepState") autoSleepState: String, @Field("state") state: String): Observable<BaseResponse<Any>>


    /**
     * 获取当前睡眠数据
     * /sleepInfo/get
     */
    @GET("sleepInfo/get")
    fun getsleepInfo(): Observable<BaseResponse<SleepInfoBeen>>

    /**
     * 创建设备
     */
    @FormUrlEncoded
    @POST("mpeEquipment/createDevice")
    fun createSleep(@Field("deviceCiphertextId") deviceCiphertextId: String? = null,
                    @Field("leftRight") leftRight: Int? = null,
                    @Field("series") series: String,
                    @Field("mac") mac: String? = null,
                    @Field("pelreRexSeries") pelreRexSeries: String = "TWO"
    ): Observable<BaseResponse<Any>>

    /**
     * 移除设备
     */
    @FormUrlEncoded
    @POST("mpeEquipment/removeEquipment")
    fun deleteList(@Field("id") deviceId: String, @Field("series") series: String): Observable<BaseResponse<Any>>

    /**
     * 更新自定义设备名称
     */
    @FormUrlEncoded
    @POST("mpeEquipment/updateUserDefinedName")
    fun updateUserDefinedName(@Field("mac") mac: String?,
                              @Field("name") name: String? = null,
                              @Field("series") series: String
    ): Observable<BaseResponse<Any>>


    /**
     * 下载文件
     */
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Observable<ResponseBody>


    /**
     * 获取微信码
     * /wx/getWxCode
     */
    @GET("wx/getWxCode")
    fun getWxCode(@Query("pelreRexEquipmentId") pelreRexEquipmentId: String): Observable<BaseResponse<String>>

    /**
     * 上传图片
     */
    @Multipart
    @POST("upload/image")
    fun updataUserHead(@Part file: MultipartBody.Part): Observable<BaseResponse<String>>

    /**
     * 更新用户信息
     */
    @FormUrlEncoded
    @POST("user/update")
    fun update(@Field("head") headUrl: String?, @Field("name") name: String?, @Field("gender") gender: String?,
               @Field("stature") stature: Double, @Field("weight") weight: Double, @Field("birthday") birthday: Long?
    ): Observable<BaseResponse<UserInfo>>

    /**
     * 获取用户信息
     * /user/getInfo
     */
    @GET("user/getInfo")
    fun getInfo(): Observable<BaseResponse<UserInfo>>


    /**
     * 获取设备绑定状态
     * mpeEquipment/getBindStatus
     */
    @GET("mpeEquipment/getBindStatus")
    fun getBindStatus(@Query("deviceId") deviceId: String): Observable<BaseResponse<BindStatueBeen>>


    /**
     * 绑定设备
     */
    @FormUrlEncoded
    @POST("mpeEquipment/setUserBindEquipment")
    fun bindByEquipmentId(@Field("id") id: String, @Field("leftRight") leftRight: Int,
                          @Field("phone") phone: String?, @Field("password") password: String?,
                          @Field("verificationCode") verificationCode: String?): Observable<BaseResponse<Any>>


    /**
     * 删除观察者
     * observer/delete
     */
    @FormUrlEncoded
    @POST("observer/delete")
    fun deleteUser(@Field("series") series: String, @Field("id") id: String): Observable<BaseResponse<Any>>


    /**
     * 获取被管理人的状态和基础设备信息
     * /mpeEquipment/getLimitedObserverData
     */
    @FormUrlEncoded
    @POST("mpeEquipment/getLimitedObserverData")
    fun getLimitedObserverData(@Field("equipmentId") equipmentId: String): Observable<BaseResponse<String>>

    /**
     * 设置被管理人的状态和基础设备信息
     * mpeEquipment/limitedObserverData
     */
    @FormUrlEncoded
    @POST("mpeEquipment/limitedObserverData")
    fun setLimitedObserverData(@Field("equipmentId") equipmentId: String,
                               @Field("limitedObserver") limitedObserver: String): Observable<BaseResponse<Any>>

    /**
     * 获取观察者列表
     */
    @GET("observer/list")
    fun listUser(@Query("series") series: String, @Query("mac") mac: String? = null,
                 @Query("equipmentId") equipmentId: String
    ): Observable<BaseResponse<List<BandConnectPersion>>>


    /**
     * 获取音乐列表
     */
    @GET("musicAndroid/getMusicList")
    fun getMusicList(): Observable<BaseResponse<List<MusicBeen>>>

}
