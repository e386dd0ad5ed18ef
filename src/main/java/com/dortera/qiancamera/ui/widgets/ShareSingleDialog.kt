/*
 * Builds a bottom-anchored dialog that previews a share card and, on a platform tap, renders the
 * laid-out card view into a bitmap and hands it to ShareSDK as image data. The constructor lays
 * out the card and wires the buttons. The setters fill in the avatar, title and text afterwards,
 * so they must run before the user taps a share button for that content to appear in the captured
 * card. The listener is read only when a platform reports completion, so it can be set at any
 * point before then.
 */
package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bumptech.glide.Glide
import com.dortera.qiancamera.R
import java.util.HashMap

/**
 * Shares one picture as a card: the picture with the user's avatar, a title and a line of text
 * (under the picture, or above it when the picture goes at the bottom). The card is drawn to a
 * bitmap and shared to WeChat (llDialogShareWx) or Moments (llDialogShareQq); a completed share is
 * reported to the OnShareOKListener.
 */
class ShareSingleDialog(context: Context, bitmap: Bitmap, imageAtBottom: Boolean) : Dialog(context) {

    interface OnShareOKListener {
        fun onShareOk()
    }

    private var onShareOKListener: OnShareOKListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_share_single)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<ImageView>(R.id.iv_share_image).setImageBitmap(bitmap)
        // Removing the image and adding it back puts it last among the poster's children. When
        // imageAtBottom is false, the order from the layout file stands.
        if (imageAtBottom) {
            val poster = findViewById<LinearLayout>(R.id.ll_share_poster)
            val image = findViewById<View>(R.id.iv_share_image)
            poster.removeView(image)
            poster.addView(image)
        }
        findViewById<View>(R.id.llDialogShareWx).setOnClickListener { share(Wechat.NAME) }
        findViewById<View>(R.id.llDialogShareQq).setOnClickListener { share(WechatMoments.NAME) }
        findViewById<View>(R.id.tvDialogShareNext).setOnClickListener { dismiss() }
    }

    fun setOnShareOKListener(listener: OnShareOKListener) {
        onShareOKListener = listener
    }

    fun setShareAvatar(avatar: String?) {
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(context).load(avatar).into(findViewById<ImageView>(R.id.iv_share_avatar))
        }
    }

    fun setShareTitle(title: String) {
        findViewById<TextView>(R.id.tv_share_title).text = title
    }

    fun setShareContent(content: String) {
        findViewById<TextView>(R.id.tv_share_content).text = content
    }

    private fun share(platformName: String) {
        val poster = findViewById<View>(R.id.ll_share_poster)
        // The poster is captured at its current laid-out size. Before layout its width or height
        // can be 0, which createBitmap rejects, so maxOf(…, 1) keeps the bitmap at least 1×1 and
        // the result is a blank card rather than a crash.
        val card = Bitmap.createBitmap(maxOf(poster.width, 1), maxOf(poster.height, 1), Bitmap.Config.ARGB_8888)
        poster.draw(Canvas(card))
        // Drawing comes before dismiss, while the poster is still attached and sized. The card
        // bitmap is already complete, so closing the dialog does not change what gets shared.
        dismiss()
        val params = Platform.ShareParams()
        params.shareType = Platform.SHARE_IMAGE
        params.imageData = card
        // If ShareSDK has no platform under that name, the method returns with the dialog already
        // closed and nothing reported.
        val platform = ShareSDK.getPlatform(platformName) ?: return
        platform.setPlatformActionListener(object : PlatformActionListener {
            // Only completion reaches the listener. Errors and cancels fall into the empty
            // callbacks below, so the listener hears nothing in those cases.
            override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
                onShareOKListener?.onShareOk()
            }

            override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {}

            override fun onCancel(platform: Platform?, action: Int) {}
        })
        platform.share(params)
    }
}
