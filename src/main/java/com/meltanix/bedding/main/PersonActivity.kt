/*
 * Lets the signed-in user view and edit their profile, change their avatar, or cancel their
 * account. init fills the form from the locally stored user, then wires the title bar, dialogs and
 * click handlers. Avatar changes run through a permission check, then a camera or gallery
 * activity, cropping or compression, and an upload through the presenter. The presenter reports
 * back through the PersionImpl callbacks, which update headUrl, close the loading dialog, or
 * finish the screen. headUrl, mPhotosFile and dialog carry state between these callbacks, so each
 * step depends on an earlier one having run.
 */
package com.meltanix.bedding.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.text.format.DateUtils
import android.view.View
import android.widget.LinearLayout

import com.meltanix.bedding.R
import com.meltanix.bedding.main.dialog.CancellationTipDialog
import com.meltanix.bedding.main.dialog.SelectPhotosDialog
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.extend.checkSinglePermission
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dispatchTakePictureIntent
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getD
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.extend.lightStatusBar
import com.meltanix.pbase.extend.loadImage
import com.meltanix.pbase.extend.date2String
import com.meltanix.pbase.extend.timeGetDate
import com.meltanix.pbase.extend.timeToDInt
import com.meltanix.pbase.extend.timeToMInt
import com.meltanix.pbase.extend.timeToYInt
import com.meltanix.pbase.extend.selectPhotoFromGallery
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.ImageFactory
import com.meltanix.pbase.local.LocalDataManager
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.activity_persion.*

import java.io.File

class PersonActivity : BaseActivity<PersionPresenter>(), PersionImpl {
    /**
     * Holds the avatar value that the submit button sends. It is seeded from the stored user in
     * init and replaced by updataHeadSuccess once an upload succeeds.
     */
    private var headUrl = ""
    /**
     * The loading dialog shown while an avatar uploads. showProgressBar(true) creates it, and
     * showProgressBar(false) and onDestroy close it and clear it.
     */
    var dialog: LoadingDialog? = null

    override fun createPresenter(): PersionPresenter {
        return PersionPresenter(this)
    }

    override fun init() {

        // Every field is filled only when a stored user exists. Without one, the form stays blank,
        // but all listeners below are still attached.
        LocalDataManager.getCurrentLoginUserInfo()?.let {
            loadImage(it.head, headImg, dp2px(55), dp2px(55))
            val name = it.name
            if (null != name) {
                nameTv.setText(name)
            }

            val gender = it.gender
            // Only the exact string "MALE" selects man. Any other value, null included, selects
            // woman, so one toggle is always selected from the start.
            if (gender == "MALE") {
                man
            } else {
                woman
            }.isSelected = true

            // Stature passes through getI and then getS before it is shown. The text is set only
            // when that chain is non-null.
            val height = it.stature?.getI()?.getS()
            if (null != height) {
                heightEdt.setText(height)
            }

            val weight = it.weight?.getI()?.getS()
            weightEdt.setText(weight)

            val birthDay = it.birthday
            // The birthday is turned into a string once per part, and the year, month and day are
            // pulled out separately. Each edit box is filled only when its part is non-null.
            val year = birthDay?.date2String()?.timeToYInt()?.getS()
            val month = birthDay?.date2String()?.timeToMInt()?.getS()
            val day = birthDay?.date2String()?.timeToDInt()?.getS()
            if (null != year) {
                yearEdts.setText(year)
            }
            if (null != month) {
                monthEdt.setText(month)
            }
            if (null != day) {
                dayEdt.setText(day)
            }
            // The head is loaded again through the no-argument loadImage, this time at the 75dp
            // size that every later avatar load uses.
            headUrl = "${it.head}"
            loadImage()

        }
        lightStatusBar(this)

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_persion_title))
        // The height returned by transparentStatusBar is given to the title bar as its status bar
        // height.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(this.transparentStatusBar())
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.ic_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@PersonActivity.finish()
            }
        })
        // A right-side action that opens the cancellation tip dialog unless it is already showing.
        // mTipDialog is assigned further down, but the action reads it only on a tap, after init
        // has returned.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
            override fun performAction(view: View?) {
                mTipDialog?.let {
                    if (it.isShowing.not()) {
                        it.show()
                    }
                }
            }

            override fun getDrawable(): Int {
                return 0
            }

            override fun getText(): String {
                return "注销账户"
            }
        })

        mTipDialog = CancellationTipDialog(this).apply {
            // Confirming asks the presenter to cancel the current user's id, and the reply arrives
            // in cancellationSuccess. Nothing is sent if there is no stored user or no id.
            setClickCallback {
                LocalDataManager.getCurrentLoginUserInfo()?.id?.let {
                    presenter?.cancellation(it)
                }
            }
        }

        mSelectPhotosDialog = SelectPhotosDialog(this).apply {
            // Both options check their permission first. When checkSinglePermission returns false,
            // the flow resumes in onRequestPermissionsResult under the matching request code.
            setSelectFromPhoneClickCallback {
                if (this@PersonActivity.checkSinglePermission(
                                Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_PERMISSION_READ)) {
                    selectPhoto()
                }
            }
            setTakePhotoClickCallback {
                if (this@PersonActivity.checkSinglePermission(Manifest.permission.CAMERA, REQUEST_CODE_PERMISSION)) {
                    tryTakePhoto()
                }
            }
        }

        // man and woman are kept mutually exclusive. Submission reads only man.isSelected.
        clickView(man) {
            man.isSelected = true
            woman.isSelected = false
        }

        clickView(woman){
            man.isSelected = false
            woman.isSelected = true
        }

        // Tapping the avatar offers a new picture, from the camera or the gallery
        clickView(headImg){
            mSelectPhotosDialog?.show()
        }

        // Fields are checked in order: name, height, weight, then all three birth parts. The first
        // empty one shows its toast and stops the submit. Text made only of spaces counts as
        // non-empty.
        clickView(sure){
            val name = "${nameTv.text}"
            val height = "${heightEdt.text}"
            val weight = "${weightEdt.text}"
            val year = "${yearEdts.text}"
            val month = "${monthEdt.text}"
            val day = "${dayEdt.text}"

            if (name.isEmpty()) {
                this.toastShort(getString(R.string.activity_persion_name_tip))
                return@clickView
            }
            if (height.isEmpty()) {
                this.toastShort(getString(R.string.activity_phone_register_height_tip))
                return@clickView
            }
            if (weight.isEmpty()) {
                this.toastShort(getString(R.string.activity_phone_register_weight_tip))
                return@clickView
            }
            if (year.isEmpty() || month.isEmpty() || day.isEmpty()) {
                this.toastShort(getString(R.string.activity_phone_register_birth_tip))
                return@clickView
            }
            // For example, year 1990, month 5 and day 7 give "1990-5-7". This is parsed by
            // timeGetDate and sent as its time value, or as null if parsing yields null.
            val birth = "$year-$month-$day".timeGetDate()?.time

            // The button stays disabled until resetFailed turns it back on. On success,
            // resetSuccess closes the screen instead.
            this@PersonActivity.sure.isClickable = false
            // The stripped path is computed, but the full head URL is what gets sent
            val head = if (headUrl.startsWith("http")) {
                headUrl.split("http://cdn.vendor.example/").last()
            } else {
                headUrl
            }
            // The sex sent is "MALE" when man is selected and "FEMALE" otherwise. Height and
            // weight are passed through getD.
            presenter?.update(
                    headUrl, name, if (man.isSelected) "MALE" else "FEMALE" ,
                    height.getD(), weight.getD(), birth
            )
        }
    }

    private var mTipDialog: CancellationTipDialog? = null

    /**
     * Each request asks for one permission, so only the first result is checked. A grant resumes
     * the action that was blocked; a denial shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PersonActivity.REQUEST_CODE_PERMISSION == requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tryTakePhoto()
            } else {
                toastShort("拍照需要相机权限，请到设置-应用设置-应用管理-搜索'智能寝具',手动开启相机权限！")
            }
        } else if (PersonActivity.REQUEST_CODE_PERMISSION_READ == requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPhoto()
            } else {
                toastShort("选择图片需要读写手机存储权限，请到设置-应用设置-应用管理-搜索'智能寝具',手动开启读写手机存储权限！")
            }
        }
    }

    private fun selectPhoto() {
        this.selectPhotoFromGallery(REQUEST_CODE_SELECTED)
    }

    /**
     * The photo file from the last camera launch. The REQUEST_TAKE_PHOTO branch of
     * onActivityResult reads it, so tryTakePhoto must run first.
     */
    private var mPhotosFile: File? = null
    private fun tryTakePhoto() {
        mPhotosFile = this.dispatchTakePictureIntent(PersonActivity.REQUEST_TAKE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A gallery pick is not uploaded directly. It is cropped first, and the crop result comes
        // back through the UCrop.REQUEST_CROP branch below.
        if (resultCode == Activity.RESULT_OK && PersonActivity.REQUEST_CODE_SELECTED == requestCode && data != null) {
            data.data?.let {
                val cacheFile = File(cacheDir, ".png")
                // The crop is forced square, saved as PNG and limited to 800 by 800 pixels. It
                // starts from this activity, so its result returns here.
                UCrop.of(it, Uri.fromFile(cacheFile))
                    .withAspectRatio(1f, 1f)
                    .withOptions(UCrop.Options().apply {
                        setCompressionFormat(Bitmap.CompressFormat.PNG)
                    })
                    .withMaxResultSize(800, 800)
                    .start(this)
            }

        } else if (resultCode == Activity.RESULT_OK && PersonActivity.REQUEST_TAKE_PHOTO == requestCode) {
            // The camera photo is compressed with quality 80 into temp_image.jpg in the disk cache
            // dir. That compressed file, not the original, is uploaded and previewed.
            val file = ImageFactory.getDiskCacheDir(this) + "/temp_image.jpg"
            ImageFactory.compressImage(
                    mPhotosFile?.absolutePath,
                    file,
                    80
            )
            presenter?.updataUserHead(File(file))
            loadImage(File(file), headImg, dp2px(75), dp2px(75))
            // The loading dialog opens after the upload request and stays until updataHeadFinish
            // closes it.
            showProgressBar(true, "正在上传中...")
        } else if (UCrop.REQUEST_CROP == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            val output = UCrop.getOutput(data)
            loadImage(output, headImg, dp2px(75), dp2px(75))
            output?.path?.let {
                presenter?.updataUserHead(File(it))
            }

            showProgressBar(true, "正在上传中...")
        }
    }

    /**
     * A successful profile update simply finishes the screen.
     */
    override fun resetSuccess(info: UserInfo) {
        finish()
    }

    /**
     * The new value is only stored for the next submit. The preview was already set when the
     * upload started.
     */
    override fun updataHeadSuccess(string: String) {
        headUrl = string
    }

    override fun updataHeadFinish() {
        showProgressBar(false)
    }

    override fun cancellationSuccess(tring: String) {
        // Only the exact reply "success" logs the user out to the login flow. Any other reply
        // shows a failure toast.
        if ("success" == tring) {
            showOthersPlaceLoginAndStartLoginActivity()
        } else {
            this.toastShort("注销失败！")
        }
    }

    private fun loadImage() {
        loadImage(headUrl, headImg, dp2px(75), dp2px(75))
    }

    override fun resetFailed() {
        this.sure.isClickable = true
    }

    /**
     * The four request codes are distinct, so onRequestPermissionsResult and onActivityResult can
     * tell the flows apart. The crop flow uses the library's own UCrop.REQUEST_CROP.
     */
    companion object {

        const val REQUEST_CODE_PERMISSION = 7
        const val REQUEST_TAKE_PHOTO = 9
        const val REQUEST_CODE_PERMISSION_READ = 8
        const val REQUEST_CODE_SELECTED = 10

        fun createIntent(cxt: Context): Intent = Intent(cxt, PersonActivity::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_persion

    override fun getRootView(): LinearLayout = root

    private var mSelectPhotosDialog: SelectPhotosDialog? = null

    /**
     * Closes any loading dialog still open so that it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.close()
        dialog = null
    }

    /**
     * Showing requires a non-null message because of the forced unwrap. The duration passed is 10
     * × 1000 = 10 000 ms.
     */
    private fun showProgressBar(show: Boolean, message: String? = null) {
        if (show) {
            dialog = LoadingDialog(this, message!!)
            dialog?.show(DateUtils.SECOND_IN_MILLIS * 10)
        } else {
            dialog?.close()
            dialog = null
        }
    }
}
