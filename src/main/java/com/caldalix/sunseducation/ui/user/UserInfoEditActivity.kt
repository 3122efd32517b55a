/*
 * Loads the signed-in user's profile into an edit form, saves changes to name, email and remarks,
 * and replaces the avatar. getUserInfo fills `user` asynchronously, and saving does nothing until
 * that has happened. The avatar path runs as a chain of callbacks: a camera permission check, then
 * the photo picker (REQUEST_CODE), then a crop activity (CUT_PHOTO) that writes to the file named
 * in uritempFile, then a Base64 upload through getUserHeadImg. A successful save or avatar upload
 * posts MSG_USER_INFO_MODIFY on the event bus.
 */
package com.caldalix.sunseducation.ui.user

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.Editable
import android.text.TextUtils
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.UserBaseResponse
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.Utils

import java.io.File
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserInfoEditActivity : BaseActivity() {
	companion object {
		const val PERMISSION_REQUEST = 2
	}

	/**
	 * Request code for the picker result, read in onActivityResult. CUT_PHOTO and
	 * PERMISSION_REQUEST are both 2 but arrive through different callbacks, so they don't collide.
	 */
	val REQUEST_CODE = 1
	val CUT_PHOTO = 2
	var user: User? = null
	/**
	 * Set by startPhotoZoom before the crop activity starts, then read when the CUT_PHOTO result
	 * arrives; it must hold the crop target by then.
	 */
	private var uritempFile: Uri? = null


	override fun getViewLayoutId() = R.layout.activity_edit_user_info

	override fun init() {
		findViewById<TextView>(R.id.tv_centertitle).text = "编辑资料"
		findViewById<ImageView>(R.id.iv_save).visibility = View.VISIBLE
		// The request is asynchronous, so the form stays empty until the response comes in.
		getUserInfo()
		findViewById<ImageView>(R.id.iv_back).setOnClickListener {
			finish()
		}
		findViewById<ImageView>(R.id.iv_save).setOnClickListener {
			getUserEditInfo()
		}
		findViewById<TextView>(R.id.tv_update_photo).setOnClickListener {
			val permissionsList = ArrayList<String>()

			// Only CAMERA is checked; if it is already granted the picker opens at once with no
			// prompt.
			if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.CAMERA)

			if (permissionsList.isNotEmpty()) {
				ActivityCompat.requestPermissions(this, permissionsList.toTypedArray(), PERMISSION_REQUEST)
			} else {
				chooseImg_photo()
			}
		}
	}


	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if (requestCode == PERMISSION_REQUEST) {
			// Any result other than granted stops here with a toast. An empty result array skips
			// the check and still opens the picker.
			if (!grantResults.isEmpty()) {
				for (grantResult in grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "无法使用拍照功能", Toast.LENGTH_SHORT).show()
						return
					}
				}
			}
			chooseImg_photo()
		}
	}

	fun getUserInfo() {
		MyUserService.getInstance().getUserInfo().enqueue(object : Callback<UserBaseResponse> {
			override fun onFailure(call: Call<UserBaseResponse>, t: Throwable) {
				Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show()
			}

			override fun onResponse(call: Call<UserBaseResponse>, response: Response<UserBaseResponse>?) {
				val userresponse: UserBaseResponse? = response?.body()
				if (userresponse != null) {
					if (userresponse.success) {
						user = userresponse.data
						// Every field is filled from the freshly assigned user, so the form
						// mirrors the server copy.
						findViewById<TextView>(R.id.et_user_name).text =
							Editable.Factory.getInstance().newEditable(user!!.userName)
						findViewById<TextView>(R.id.tv_user_phone).text = user!!.phone
						findViewById<EditText>(R.id.et_email).setText(Editable.Factory.getInstance().newEditable(user!!.email))
						// An empty or null remarks value is replaced in the form by a fixed
						// default text, and that text is sent back if the user saves without
						// editing it.
						if (TextUtils.isEmpty(user!!.remarks)) {
							findViewById<EditText>(R.id.et_remarks).setText(Editable.Factory.getInstance().newEditable("好好学习"
									+ "," +
									"\u7287\u7287\u5411\u4e0a"))
						} else {
							findViewById<EditText>(R.id.et_remarks).setText(Editable.Factory.getInstance().newEditable(user!!.remarks))
						}

						GlideUtil.loaderUserPhoto(context!!,user!!.headImg,findViewById<RoundedImageView>(R.id.iv_round_img))
						// The cap image over the avatar is chosen by Utils.userPhotoCatId from the
						// user's stepCode.
						findViewById<ImageView>(R.id.iv_photo_cap).setBackgroundResource(Utils.userPhotoCatId(user!!.stepCode))
					}
				}
			}
		})
	}

	fun chooseImg_photo() {
		val intent = UserPhotoPickerIntent(context)
		// Limits the picker to one photo and offers a camera tile; the selection comes back as
		// REQUEST_CODE.
		intent.setPhotoCount(1)
		intent.setShowCamera(true)
		startActivityForResult(intent, REQUEST_CODE)
	}

	/**
	 * 更新用户个人信息
	 */
	fun getUserEditInfo() {
		// Saving does nothing until getUserInfo has filled user and the form.
		if (user == null) {
			return
		}
		val email = findViewById<EditText>(R.id.et_email).editableText.toString()
		val et_remarks = findViewById<EditText>(R.id.et_remarks).editableText.toString()

		// An empty email skips validation and is sent as an empty string.
		if (!TextUtils.isEmpty(email)) {
			if (!Utils.isEmail(email)) {
				showToast("邮箱格式不正确！")
				return
			}
		}

		// The name is read from the field at send time, together with the email and remarks above.
		MyUserService.getInstance()
			.getUserEditInfo(findViewById<EditText>(R.id.et_user_name).editableText.toString(), email, et_remarks)
			.enqueue(object : Callback<BaseResponse> {
				override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
					showToast("修改失败")
				}

				override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>?) {
					val baseResponse: BaseResponse? = response?.body()
					if (baseResponse != null) {
						// The server message, if any, is shown either way. The event lets other screens
						// reload the profile before this one closes.
						baseResponse.msg?.let { showToast(it) }
						if (baseResponse.success) {
							EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_USER_INFO_MODIFY))
							finish()
						}
					} else {
						showToast("修改失败")
					}
				}

			})


	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE) {   // 选择相册中的照片返回的图片
				// The picker returns file paths under "SELECTED_PHOTOS"; only the first is used,
				// since the picker was limited to one photo.
				val list = data?.getStringArrayListExtra("SELECTED_PHOTOS")
				if (list != null) {
					val file = File(list[0])
					val outputUri: Uri
					// From Android N on, a content Uri from FileProvider is used, with the
					// authority built as package name plus ".fileprovider"; older versions pass a
					// plain file Uri.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						outputUri = FileProvider.getUriForFile(
							context,
							context!!.applicationContext.packageName + ".fileprovider",
							file
						)
					} else {
						outputUri = Uri.fromFile(file)
					}
					startPhotoZoom(outputUri)
				}
			} else if (requestCode == CUT_PHOTO) {
				// Reads the cropped JPEG from the file that startPhotoZoom named as the crop
				// output.
				val bitmap = BitmapFactory.decodeStream(
					this.getContentResolver().openInputStream(uritempFile)
				)
				System.out.println("headImg==" + Utils.Bitmap2StrByBase64(bitmap))
				// The bitmap goes to the server as a Base64 string, not as a file upload.
				getUserHeadImg(Utils.Bitmap2StrByBase64(bitmap))
			}
		}
	}

	fun getUserHeadImg(headimg: String) {
		MyUserService.getInstance()
			.getUserHeadImg(headimg)
			.enqueue(object : Callback<UserBaseResponse> {
				override fun onFailure(call: Call<UserBaseResponse>, t: Throwable) {
					showToast("修改失败")
				}

				override fun onResponse(call: Call<UserBaseResponse>, response: Response<UserBaseResponse>?) {
					var userBaseResponse: UserBaseResponse? = response?.body()
					System.out.println("response111==" + response)
					if (userBaseResponse != null) {
						userBaseResponse.msg?.let { showToast(it) }

						// On success the avatar is reloaded from the returned headerImgUrl, and
						// other screens are told to refresh.
						if (userBaseResponse.success) {
							System.out.println("图片地址==" + userBaseResponse.data!!.headerImgUrl)
							EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_USER_INFO_MODIFY))
							GlideUtil.loaderUserPhoto(context!!,userBaseResponse.data!!.headerImgUrl,findViewById<RoundedImageView>(R.id.iv_round_img))
						}
					} else {
						showToast("修改失败")
					}
				}

			})

	}

	private fun startPhotoZoom(uri: Uri) {
		// Builds a crop request for a square 300 by 300 JPEG written to small.jpg at the root of
		// external storage.
		val intent = Intent("com.android.camera.action.CROP")
		intent.setDataAndType(uri, "image/*")

		// aspectX aspectY 是宽高的比例
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
		intent.putExtra("crop", true)
		intent.putExtra("aspectX", 1)
		intent.putExtra("aspectY", 1)

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300)
		intent.putExtra("outputY", 300)

		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg")

		intent.putExtra("output", uritempFile)
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())

		startActivityForResult(intent, CUT_PHOTO)
	}


}
