/*
 * Shows a result image whose URL arrives in the extras, and offers to save it to the album or
 * share it. initView loads the image into iv_img and also starts a separate Glide bitmap load.
 * When that load finishes, it builds a ShareSingleDialog with the bitmap, the user's avatar, a
 * greeting title and fixed share text. The share button does nothing until that load has finished,
 * because the dialog field is still null. Saving decodes the URL again and writes the bitmap as a
 * JPEG named after the current date.
 */
package com.dortera.qiancamera.ui.activitys

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.ShareSingleDialog
import com.dortera.qiancamera.utils.DateUtils
import com.dortera.qiancamera.utils.ImageUtils
import image.ImageLoader
import manager.UserManager
import kotlinx.android.synthetic.main.activity_savestyle.*
import java.util.Date

class SaveStyleActivity : BaseActivity() {

    /**
     * Stays null until loadImageForShare receives its bitmap; showShareDialog relies on the safe
     * call to do nothing before then.
     */
    private var shareDialog: ShareSingleDialog? = null

    private var imageUrl: String? = null
    private var imageAtBottom: Boolean = false

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            // A bundle without IMG_URL gives an empty string, while no bundle at all leaves the
            // field null and skips loading into iv_img.
            imageUrl = it.getString("IMG_URL", "")
            // Passed unchanged to the ShareSingleDialog constructor.
            imageAtBottom = it.getBoolean("IMG_BOTTOM", false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_savestyle
    }

    override fun initView() {
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }
        tv_title.text = "保存图片"
        imageUrl?.let {
            ImageLoader.loadImage(this, it, iv_img)
        }
        loadImageForShare()
        tvSaveLeft.setOnClickListener {
            saveImageToAlbum()
        }
        tvSaveRight.setOnClickListener {
            showShareDialog()
        }
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    fun loadImageForShare() {
        Glide.with(this).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                shareDialog = ShareSingleDialog(this@SaveStyleActivity, resource, imageAtBottom).apply {
                    setOnShareOKListener(ShareOkListener())
                }
                // The title uses the nickname when it is non-empty and falls back to the account,
                // for example "Hi,我是" followed by the nickname.
                var shareTitle = "Hi,我是"
                if (TextUtils.isEmpty(UserManager.getInstance().getNickname())) {
                    shareTitle += UserManager.getInstance().getAccount()
                } else {
                    shareTitle += UserManager.getInstance().getNickname()
                }
                shareDialog?.apply {
                    setShareAvatar(UserManager.getInstance().getAvatar())
                    setShareTitle(shareTitle)
                    setShareContent("这里有超多好玩的特效玩法，你也来试试吧！")
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    fun saveImageToAlbum() {
        // Loads a fresh bitmap instead of reusing the share bitmap, so saving works even before
        // the share dialog exists.
        Glide.with(this).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The file name is the formatted current date plus ".jpeg", and the success toast
                // follows once saveBitmap returns.
                ImageUtils.saveBitmap(this@SaveStyleActivity.getContext(), resource, DateUtils.format(Date()) + ".jpeg")
                showToast("图片保存到相册成功！")
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }
        })
    }

    fun showShareDialog() {
        shareDialog?.show()
    }

    /**
     * An instance is set on the dialog built in loadImageForShare.
     */
    class ShareOkListener : ShareSingleDialog.OnShareOKListener {
        override fun onShareOk() {

        }
    }
}
