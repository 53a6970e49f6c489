/*
 * Turns each server response into a UI reaction. A success status goes to onSuccess. An
 * expired-token status goes to onDataFailure on splash or login screens and sends other screens to
 * the login flow. Any other status goes to onDataFailure, which shows the server message. Stream
 * errors are mapped by exception type to network, data-format, HTTP, null-pointer or unknown
 * messages on the same BaseUiInterface. onFinish runs on both completion and error, before the
 * error is shown.
 */
package com.meltanix.pbase.base

import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException
import com.meltanix.pbase.Config
import com.meltanix.pbase.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.BaseResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * isSplashOrLoginUi defaults to false, so only observers that opt in handle an expired token
 * themselves.
 */
abstract class BaseObserver<T : BaseResponse<*>>(private val uiInterface: BaseUiInterface, private val isSplashOrLoginUi: Boolean = false) : Observer<T> {

   val TAG = javaClass.simpleName

   /**
    * The Disposable is not kept, so this observer cannot cancel its own stream.
    */
   override fun onSubscribe(d: Disposable) {}

   override fun onComplete() {
      L.d(TAG, "onComplete")
      onFinish()
   }

   override fun onError(e: Throwable) {
      L.d(TAG, "onError")
      // onFinish runs before the message, so its work is done before the snackbar appears.
      onFinish()
      handleError(e, uiInterface)
   }

   override fun onNext(t: T) {
      L.d(TAG, "onNext $t ;")
      // Status is compared against the Config codes. A status that is neither success nor
      // token-expired, null included, falls to onDataFailure.
      if (t?.status == Config.HTTP_RESULT_CODE_SUCCESS) {
         onSuccess(t)
      } else if (t?.status == Config.HTTP_RESULT_CODE_TOKEN_EXPIRED) {
         if (isSplashOrLoginUi) {// splash/login screens handle the auth failure themselves
            // An exception thrown by a subclass's failure handling is logged as a warning instead
            // of escaping onNext.
            try {
               onDataFailure(t)
            } catch (e: Exception) {
               Log.w(TAG, e)
            }

         } else {
            // onDataFailure is skipped here, so the server message is not shown.
            uiInterface.showOthersPlaceLoginAndStartLoginActivity()
         }
      } else {
         onDataFailure(t)
      }
   }

   protected abstract fun onSuccess(date: T)

   protected open fun onDataFailure(t: T) {
      val s = t.message
      // A null or empty message shows nothing, so the failure passes silently.
      if (!TextUtils.isEmpty(s)) {
         uiInterface.showDataException(s)
      }
   }

   protected open fun onFinish() {
      L.d(TAG, "onFinish")
   }

   companion object {

      /**
       * A null throwable does nothing. Each branch that builds text falls back to "error" when
       * targetContext is null. An HttpException with code 404 passes 404 as the format argument of
       * base_error_http_error.
       */
      fun handleError(e: Throwable?, ui: BaseUiInterface) {
         if (null != e) {
            e.printStackTrace()
            // Timeouts, refused connections and unresolved hosts all count as network failures.
            if (e is SocketTimeoutException || e is ConnectException || e is UnknownHostException) {
               ui.showNetworkException()
            } else if (e is JsonSyntaxException || e is NumberFormatException || e is com.google.gson.stream.MalformedJsonException) {
               e.printStackTrace()
               var msg = "error"
               val res = ui.targetContext?.resources
               if (res != null) {
                  msg = res.getString(R.string.base_error_date_format)
               }
               ui.showDataException(msg)
            } else if (e is HttpException) {
               var msg = "error"
               val res = ui.targetContext?.resources
               if (res != null) {
                  msg = res.getString(R.string.base_error_http_error, e.code())
               }
               ui.showDataException(msg)
            } else if (e is NullPointerException) {
               var msg = "error"
               val res = ui.targetContext?.resources
               if (res != null) {
                  msg = res.getString(R.string.base_error_NullPointerException)
               }
               ui.showDataException(msg)
            } else {
               ui.showUnknownException()
            }
         }
      }
   }
}
