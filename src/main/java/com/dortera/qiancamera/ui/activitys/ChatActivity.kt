/*
 * Shows a chat screen whose back button closes it and whose download area pulses without end and,
 * when tapped, passes a download URL to ToolSdk. Views are found once and cached by id. The pulse
 * starts 300 ms after initView and is stopped in onDestroy, which also releases ToolSdk and
 * ReleaseUtil. Each resume is forwarded to ToolSdk.onResume.
 */
package com.dortera.qiancamera.ui.activitys

import android.view.View
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.ReleaseUtil
import sdk.ToolSdk

class ChatActivity : BaseActivity(), View.OnClickListener {

    /**
     * Maps view ids to found views; a lookup that returns null is not stored, so a missing id is
     * searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()
	
	/**
	 * Read once when the activity is created, from a JVM system property, with the built-in
	 * address used when the property is unset.
	 */
	private val downloadUrl = System.getProperty("chat.download.url", "https://downloads.example/apk/chat_app.apk")

	/** The endless pulse, stopped in onDestroy. */
	private var downloadPulse: YoYo.YoYoString? = null

	fun findCachedView(id: Int): View? {
		val cache = viewCache
		var view: View? = cache[id]
		if (view == null) {
			view = findViewById(id)
			if (view != null) cache[id] = view
		}
		return view
	}

	override fun getLayoutId(): Int = R.layout.activity_chat
	
	override fun isToolbarEnabled(): Boolean = false

	override fun initView() {
		// If the screen closes before the 300 ms elapse, the isDestroyed check in
		// startDownloadPulse prevents a pulse from starting on a dead screen.
		findCachedView(R.id.flChatDownload)?.postDelayed({ startDownloadPulse() }, 300)
		setClickListeners()
	}

	private fun setClickListeners() {
		// The !! throws if the layout lacks either id.
		findCachedView(R.id.ivChatBack)!!.setOnClickListener(this)
		findCachedView(R.id.flChatDownload)!!.setOnClickListener(this)
	}

	private fun startDownloadPulse() {
		// repeat(-1) loops the 500 ms pulse until onDestroy stops it; a screen already gone starts none.
		if (isDestroyed) return
		downloadPulse = YoYo.with(Techniques.Pulse)
			.duration(500)
			.repeat(-1)
			.playOn(findCachedView(R.id.flChatDownload))
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.ivChatBack -> finish()
			R.id.flChatDownload -> ToolSdk.openDownload(this, downloadUrl)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		downloadPulse?.stop()
		ToolSdk.release()
		ReleaseUtil.release()
	}

	override fun onResume() {
		super.onResume()
		ToolSdk.onResume()
	}
}
