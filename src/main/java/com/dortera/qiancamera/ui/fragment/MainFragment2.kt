/*
 * Runs the home screen: a banner carousel, a grid of feature buttons and a tab pager of hot style
 * categories, with a PhotoPresenter that calls back through PhotoView. Photo features set
 * pendingAction, ask for permissions and open PictureSelector with request code 188.
 * onActivityResult then compresses the pick with Luban, uploads it through UploadManager and, on
 * success, branches on pendingAction. That branch either asks the presenter for an ID photo, whose
 * answer arrives in showIdPhoto or showErrorList, or opens PeopleImgActivity. pendingAction,
 * ossPath, styleTypes and tabPosition are the state these steps share across the asynchronous
 * round trips. initData must run first to attach the presenter and build the views, and onResume
 * reloads data when a token is present.
 */
package com.dortera.qiancamera.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.ScanConstant
import com.dortera.qiancamera.mvp.model.HotStyleTypesBean
import com.dortera.qiancamera.mvp.model.HotStyleTypesListBean
import com.dortera.qiancamera.mvp.model.IDPhotoBean
import com.dortera.qiancamera.ui.activitys.AlbumMaskActivity
import com.dortera.qiancamera.ui.activitys.CameraActivity
import com.dortera.qiancamera.ui.activitys.ChangeIDPhotoActivity
import com.dortera.qiancamera.ui.activitys.CheckIDPhotoActivity
import com.dortera.qiancamera.ui.activitys.ClassifyActivity
import com.dortera.qiancamera.ui.activitys.CutOutActivity
import com.dortera.qiancamera.ui.activitys.LoadingActivity
import com.dortera.qiancamera.ui.activitys.MultiBodySegActivity
import com.dortera.qiancamera.ui.activitys.PeopleImgActivity
import com.dortera.qiancamera.ui.activitys.SampleStyleActivity
import com.dortera.qiancamera.ui.activitys.VipActivity
import com.dortera.qiancamera.ui.widgets.MaskPierceView
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import com.dortera.qiancamera.utils.SharedPreferencesUtil
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import rx.Observable

import manager.CacheManager
import manager.UploadManager
import manager.UserManager

import app.presenter.PhotoPresenter
import app.adapter.HotStyleAdapter

import click.ClickGuard
import state.HotStyleState

import contract.PhotoView

import base.BaseFragment

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Serves as the PhotoView for its presenter, the click listener for the grid and VIP icon, and the
 * pull-to-refresh listener for the page.
 */
class MainFragment2 : BaseFragment(), PhotoView, View.OnClickListener, OnRefreshListener {

    /**
     * Three entries, so the banner reports positions 0 to 2, which onBannerClick maps to "banner1"
     * to "banner3".
     */
    val bannerUrls: List<String> = listOf(
        "http://static.assets.example/pkg-bcurd/bg_main_banner23.png",
        "http://static.assets.example/pkg-bcurd/bg_main_banner21.png",
        "http://static.assets.example/pkg-bcurd/bg_main_banner24.png"
    )

    override fun getLayoutId() = R.layout.fragment_main_first2

    /**
     * 热门提示的动画
     */
    private var hintAnimation: YoYo.YoYoString? = null

    /**
     * Survives the picker and upload round trips and is read twice, once after the pick and once
     * after the upload, so a newer tap replaces whatever action was pending. An empty value
     * matches no upload branch, so a finished upload then only dismisses the loading dialog.
     */
    private var pendingAction = ""   // "" / "idPhoto" / "multiImg" / "bodySeg" / "banner1" ...
    /**
     * Shared by reference with HotStyleAdapter and read by bindTabView for tab titles, so its
     * order is the tab order.
     */
    private val styleTypes = mutableListOf<HotStyleTypesBean>()
    /**
     * Written by onTabSelected and showHotStyleTypes, and read by onRefresh to choose the page to
     * reload.
     */
    private var tabPosition = -1
    private var pagerAdapter: HotStyleAdapter? = null
    /**
     * Attached in initData and detached in onDestroy; its results come back through the PhotoView
     * overrides below.
     */
    private val homePresenter: PhotoPresenter by lazy { PhotoPresenter() }
    /**
     * Holds the URL of the most recent successful upload, which showErrorList and showIdPhoto pass
     * to the next screen.
     */
    private var ossPath: String? = null
    private val userManager: UserManager by lazy { UserManager.getInstance() }


    /**
     * The presenter is attached before any view setup, so callbacks triggered from the startup
     * task or onResume have a view to reach.
     */
    override fun initData() {
        homePresenter.attachView(this)
        initBanner()
        bindClickListeners()
        initTabs()
        // The hint starts after 300 ms. It reads the view again, so a view destroyed by then gets
        // no hint.
        requireView().findViewById<TextView>(R.id.tv_hot_hint).postDelayed({ startHintAnimation() }, 300)
        scheduleStartup()
    }

    private fun initBanner() {

        // Pull-to-refresh is routed to onRefresh, which reloads only the current tab's page.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage).setOnRefreshListener(this)

        val banner = requireView().findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner)
        val hostActivity = activity
        banner.addBannerLifecycleObserver(hostActivity)
        banner.setIndicator(CircleIndicator(hostActivity))

        val bannerImageAdapter = object : BannerImageAdapter<String>(bannerUrls) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: String,
                position: Int,
                size: Int
            ) {
                // FIT_XY stretches each banner image to fill the holder, without keeping its
                // aspect ratio.
                holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
                Glide.with(activity!!)
                    .load(data)
                    .into(holder.imageView)
            }
        }
        banner.setAdapter(bannerImageAdapter)
        // Only the position is used; the URL is passed along but onBannerClick ignores it.
        banner.setOnBannerListener(OnBannerListener<String> { data, i ->
            onBannerClick(data, i)
        })

    }

    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.iv_main_grid1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid4).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid5).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid6).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid7).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid8).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid9).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_main_grid10).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_vip).setOnClickListener(this)
    }

    /**
     * Position 1, for example, sets pendingAction to "banner2". Any position outside 0 to 3 keeps
     * the previous action, and each tap asks for both the camera and storage permissions.
     */
    private fun onBannerClick(s: String?, i: Int) {
        pendingAction = when (i) {
            0 -> "banner1"
            1 -> "banner2"
            2 -> "banner3"
            3 -> "banner4"
            else -> pendingAction  // 不变
        }
        requestPermissions(true)
    }

    /**
     * repeat(-1) loops the swing without end, so the handle is kept for onDestroyView to stop.
     */
    private fun startHintAnimation() {
        if (view == null) return
        hintAnimation = YoYo.with(Techniques.Swing)
            .duration(1500)
            .repeat(-1)       // 无限循环
            .playOn(view?.findViewById<TextView>(R.id.tv_hot_hint))
    }

    private fun initTabs() {
        // styleTypes is the list given to the adapter. showHotStyleTypes refills it in place and
        // never replaces the reference.
        pagerAdapter = HotStyleAdapter(styleTypes, this)
        requireView().findViewById<ViewPager2>(R.id.vp2).apply {
            adapter = pagerAdapter
        }
        // The mediator calls bindTabView once per adapter position, so each tab's title comes from
        // styleTypes at the same index.
        requireView().findViewById<TabLayout>(R.id.tablayout).let { tabLayout ->
            TabLayoutMediator(tabLayout, requireView().findViewById(R.id.vp2)) { tab, pos ->
                bindTabView(tab, pos)
            }.attach()
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Restyles the tab losing selection, so that only one tab looks selected.
                    updateTab(tab, selected = false)
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    updateTab(tab, selected = true)
                    tabPosition = tab!!.position
                }
            })
        }
        // With a limit of 100, ViewPager2 keeps up to 100 pages on each side alive instead of
        // recreating them as the user swipes.
        requireView().findViewById<ViewPager2>(R.id.vp2).setOffscreenPageLimit(100)
    }

    private fun bindTabView(tab: TabLayout.Tab, i: Int) {
        // The tab id is set to its position.
        tab.setId(i)
        tab.setCustomView(createTabView(styleTypes[i].title))
    }

    private fun createTabView(title: String): View {
        // Inflating with a null parent drops the root layout params of item_video_tab.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_video_tab, null)
        view.findViewById<TextView>(R.id.item_tv).text = title
        return view
    }

    /**
     * Passes straight through to updateTabStyle.
     */
    private fun updateTab(tab: TabLayout.Tab?, selected: Boolean) {
        updateTabStyle(tab, selected)
    }

    private fun updateTabStyle(tab: TabLayout.Tab?, selected: Boolean) {
        // Tabs without a custom view, or a null tab, are left unstyled.
        val customView = tab?.customView ?: return
        val tv = customView.findViewById<TextView>(R.id.item_tv)
        if (selected) {
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            tv.setBackgroundResource(R.drawable.shape_bg_home_selected)
        } else {
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_8D8F90))
            tv.setBackgroundResource(R.drawable.shape_bg_home_unselected)
        }
    }


    private fun scheduleStartup() {
        // TimerTask runs on a background thread, so the work is posted back to the UI thread.
        // The timer ends with its one task, which is dropped if the fragment has detached by then.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                activity?.runOnUiThread(StartupTask())
            }
        }, 200)
    }

    /**
     * The upload starts only from Luban's onSuccess, so a compression error never reaches
     * UploadManager. Only a non-null result file is uploaded.
     */
    private fun compressAndUpload(rawPath: String, forAction: String) {
        val outDir = FileUtils.getCacheDir(requireContext())

        // ignoreBy(100) sets Luban's size threshold in kilobytes, and the filter lets isNotGif
        // decide which paths may be compressed.
        Luban.with(requireContext())
            .load(rawPath)
            .ignoreBy(100)
            .setTargetDir(outDir.path)
            .filter({ path ->
                isNotGif(path)
            })
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(compressed: File?) {
                    if (compressed != null) {
                        uploadFromPath(compressed.path, forAction)
                    }
                }

                // Loading is dismissed here, although on this path it was not shown yet, because
                // showLoading is first called in uploadImage.
                override fun onError(error: Throwable?) {
                    dismissLoading()
                    showToast("图片异常，请重新上传")
                }

                override fun onStart() {
                }
            }).launch()
    }

    /**
     * "a.GIF" gives false because of lowercasing, "a.jpg" gives true, and a null or empty path
     * gives false.
     */
    private fun isNotGif(src: String?): Boolean {
        return !TextUtils.isEmpty(src) && !src!!.lowercase(Locale.ROOT).endsWith(".gif")
    }

    private fun requestPermissions(withCamera: Boolean) {
        // 根据 flag 决定权限集合，授权结果交给 PictureSelector 流程
        val rxPermissions = RxPermissions(requireActivity())
        // Storage only, used when the camera is not needed.
        val storageRequest: Observable<Boolean> = rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // RxPermissions emits one Boolean that is true only when every requested permission is
        // granted, so openPictureSelector sees a single combined result.
        val request: Observable<Boolean> = if (withCamera) {
            RxPermissions(requireActivity()).request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            storageRequest
        }
        request.subscribe { granted ->
            openPictureSelector(
                withCamera,
                granted
            )
        }
    }

    /**
     * On a grant, the picker is opened for images only, and its result comes back to
     * onActivityResult under request code 188, where only the first picked item is read.
     */
    private fun openPictureSelector(withCamera: Boolean, granted: Boolean) {
        if (granted) {
            val animationStyle = PictureWindowAnimationStyle()
            animationStyle.ofAllAnimation(
                com.luck.picture.lib.R.anim.picture_anim_up_in,
                com.luck.picture.lib.R.anim.picture_anim_down_out
            )
            PictureSelector.create(this@MainFragment2)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_WeChat_style)
                .isWeChatStyle(true)
                .isCamera(withCamera)
                .isEnableCrop(false)
                .showCropFrame(false)
                .setPictureWindowAnimationStyle(animationStyle)
                .compressQuality(80)
                .isCompress(true)
                .showCropGrid(false)
                .isOpenClickSound(false)
                .rotateEnabled(false)
                .withAspectRatio(2, 4)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .minimumCompressSize(200)
                .cutOutQuality(60)
                .synOrAsy(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .selectionMode(1)
                .compressSavePath(ImageSavePath.getSavePath())
                .forResult(188)

            // When withCamera is false, the album mask is opened 600 ms after the picker so it
            // appears above it.
            if (!withCamera){
                Handler(Looper.getMainLooper()).postDelayed({
                    openAlbumMask()
                }, 600)
            }
            return
        }

        // On a refusal, the camera case shows a hint naming the camera and storage permissions.
        // The storage-only case opens the album mask with a type after 600 ms instead.
        if (withCamera) {
            showPermissionDeniedHint("照相、存储")
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                openAlbumMaskWithType()
            }, 600)
        }
    }

    private fun openAlbumMask() {
        openActivity(AlbumMaskActivity::class.java)
    }

    /**
     * The "type" extra of 1 is what separates this launch from openAlbumMask.
     */
    private fun openAlbumMaskWithType() {
        val bundle = Bundle()
        bundle.putInt("type", 1)
        openActivity(AlbumMaskActivity::class.java, bundle)
    }


    /**
     * The "first_newcamera" flag is written only in showMaskGuide once the guide actually appears.
     * If that method returns early, the guide is tried again on the next startup.
     */
    private fun showGuideOnce() {
        val sp = SharedPreferencesUtil.getInstance()
        val shown = sp.getBoolean("first_newcamera", false)
        if (shown) return
        Handler(Looper.getMainLooper()).postDelayed({ showMaskGuide() }, 1500)
    }

    // 在首个 Tab 的目标视图上显示引导蒙层
    private fun showMaskGuide() {
        // The guide needs an adapter with at least one page and HotStyleState.selectedTab at 0. It
        // also needs the first page, cast to PicContentFragment, to return a first item view;
        // otherwise nothing is shown.
        val adapter = pagerAdapter ?: return
        val list = adapter.fragments
        if (list.isEmpty() || HotStyleState.selectedTab != 0) return
        val fragment =  list[0] as PicContentFragment
        val target = fragment.getFirstItemView() ?: return
        val root = requireView()
        val vs = root.findViewById<ViewStub>(R.id.stub)
        // A ViewStub can be inflated only once, since it removes itself from the layout; the flag
        // written next keeps later launches from reaching this line.
        val mpv = vs.inflate().findViewById<MaskPierceView>(R.id.mpv)
        SharedPreferencesUtil.getInstance().putBoolean("first_newcamera", true)
        mpv.visibility = View.VISIBLE
        mpv.setView(target, 15f)
    }

    /**
     * Presenter callback for a rejected photo. The list is copied into an ArrayList because
     * Bundle.putStringArrayList needs that type, and it is sent along with the last uploaded URL.
     */
    override fun showErrorList(errList: MutableList<String>) {
        dismissLoading()
        val bundle = Bundle()
        bundle.putString("image_path", ossPath)
        val items = ArrayList<String>()
        items.addAll(errList)
        bundle.putStringArrayList("error_list", items)
        openActivity(CheckIDPhotoActivity::class.java, bundle)
    }

    /**
     * Presenter callback after makePhoto succeeds, forwarding the uploaded URL, the result fields
     * and the whole bean to ChangeIDPhotoActivity.
     */
    override fun showIdPhoto(bean: IDPhotoBean) {
        dismissLoading()
        val bundle = Bundle()
        bundle.putString("image_oss_path", ossPath)
        bundle.putString("image_third_path", bean.result)
        bundle.putString("image_photo_color", bean.bkColor)
        bundle.putString("image_photo_inch", bean.specID)
        bundle.putSerializable("data_bean", bean)
        openActivity(ChangeIDPhotoActivity::class.java, bundle)
    }

    /**
     * The list is refilled in place so the adapter keeps the same reference. Only a non-empty list
     * resets tabPosition to 0 and refreshes the pager.
     */
    override fun showHotStyleTypes(data: HotStyleTypesListBean) {
        styleTypes.clear()
        styleTypes.addAll(data.list)
        if (styleTypes.isNotEmpty()) {
            tabPosition = 0
            pagerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Left empty, so on failure the tabs keep whatever list they last had.
     */
    override fun onLoadTypesFailed() {
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 is the request code passed to PictureSelector in openPictureSelector.
        // Cancelled picks and other requests are ignored.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            try {
                val results = PictureSelector.obtainMultipleResult(data)
                val photoPath = results[0].path

                // Users who are not VIP get LoadingActivity and nothing is uploaded, whatever
                // pendingAction holds.
                if (!UserManager.getInstance().isVip()) {
                    openActivity(LoadingActivity::class.java)
                    return
                }

                // Trace for a "banner2" tap: the pick falls to the else branch and is uploaded
                // with action "bodySeg". pendingAction is still "banner2", so uploadImage's
                // success branch opens PeopleImgActivity with PICID 138, TYPE 0 and TYPE_ID 5.
                when (pendingAction) {

                    "multiImg" -> {
                        val b = Bundle()
                        b.putString("image_path", photoPath)
                        openActivity(MultiBodySegActivity::class.java, b)

                    }

                    "bodySeg" -> {
                        compressAndUpload(photoPath, "bodySeg")
                    }

                    else -> {
                        // A null path ends here without a message.
                        compressAndUpload(photoPath ?: return, "bodySeg")
                    }
                }

            } catch (e: Exception) {
                showToast("图片异常，请重新上传")
            }
        }
    }

    private fun uploadImage(rawPath: String?, action: String) {
        // The loading dialog stays up until onSuccess or onError runs on the UI thread.
        showLoading("加载中...")

        val uploadManager = UploadManager.getInstance()
        if (uploadManager != null) {
            // The action string goes to UploadManager, while the branch after success is chosen by
            // pendingAction.
            uploadManager.upload(action, rawPath)
            uploadManager.setCallback(object : UploadManager.UploadCallback {
                override fun onSuccess(ossUrl: String?) {
                    // A result that arrives after the fragment has left its activity is dropped.
                    val main = activity ?: return
                    main.runOnUiThread(Runnable {
                        dismissLoading()
                        if (TextUtils.isEmpty(ossUrl)) {
                            showToast("图片异常，请重新添加")
                            return@Runnable
                        } else {
                            // This is stored before makePhoto because showErrorList and
                            // showIdPhoto both put ossPath into the bundle for the next
                            // screen.
                            ossPath = ossUrl
                            if (pendingAction == "idPhoto") {
                                // The answer arrives later through showIdPhoto or showErrorList,
                                // which read the ossPath stored just above.
                                homePresenter.makePhoto(ossUrl!!, "1", "blue")
                            } else if (pendingAction == "bodySeg") {
                                val b = Bundle()
                                b.putString("image_path", ossUrl)
                                openActivity(PeopleImgActivity::class.java, b)
                            } else if (pendingAction == "banner1") {
                                val b = Bundle()
                                b.putString("image_path", ossUrl)
                                b.putInt("PICID", 133)
                                b.putInt("TYPE", 0)
                                b.putInt("TYPE_ID", 1)
                                openActivity(PeopleImgActivity::class.java, b)
                                return@Runnable
                            } else if (pendingAction == "banner2") {
                                val b = Bundle()
                                b.putString("image_path", ossUrl)
                                b.putInt("PICID", 138)
                                b.putInt("TYPE", 0)
                                b.putInt("TYPE_ID", 5)
                                openActivity(PeopleImgActivity::class.java, b)
                                return@Runnable
                            } else if (pendingAction == "banner3") {
                                val b = Bundle()
                                b.putString("image_path", ossUrl)
                                b.putInt("PICID", 154)
                                b.putInt("TYPE", 0)
                                b.putInt("TYPE_ID", 3)
                                openActivity(PeopleImgActivity::class.java, b)
                                return@Runnable
                            } else {
                                return@Runnable
                            }
                        }
                    })
                }

                // The upload manager's message is shown to the user unchanged.
                override fun onError(msg: String) {
                    activity?.runOnUiThread(Runnable {
                        dismissLoading()
                        showToast(msg)
                    })
                }
            })
        }
    }

    /**
     * Passes straight through to uploadImage.
     */
    private fun uploadFromPath(path: String?, action: String) {
        uploadImage(path, action)
    }

    // 下拉刷新：重新加载当前 Tab 的数据
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (pagerAdapter != null && !pagerAdapter!!.fragments.isEmpty()) {
            // tabPosition starts at -1 and becomes valid only after showHotStyleTypes or a tab
            // selection. It is used directly as an index here.
            val fragment = pagerAdapter!!.fragments[tabPosition] as PicContentFragment
            fragment.reloadData()
        }
        // Called on every path, so the refresh indicator ends even when there is no page to
        // reload.
        refreshLayout.finishRefresh()
    }

    // 启动后按登录状态加载数据，并显示一次引导
    private inner class StartupTask : Runnable {
        override fun run() {
            val grid3 = view?.findViewById<TextView>(R.id.iv_main_grid3)
            if (ClickGuard.isFastClick(grid3?.id)) return
            // With a stored token the cache is cleared; without one the presenter logs in by
            // device.
            if (!TextUtils.isEmpty(userManager.token)) {
                CacheManager.getInstance().clear()
            } else {
                homePresenter.loginByDevice()
            }
            showGuideOnce()
        }
    }


    /**
     * Each tap first passes through ClickGuard. The grid1 and grid2 buttons and the banner go
     * through the permission and picker flow, grid5 opens CutOutActivity directly, and most others
     * open SampleStyleActivity with a STYLE_TYPE string.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View?) {
        if (ClickGuard.isFastClick(view?.id)) return

        val clazz = SampleStyleActivity::class.java

        when (view?.id) {
            R.id.iv_main_grid1 -> {
                pendingAction = "multiImg"
                requestPermissions(true)
                return
            }

            R.id.iv_main_grid2 -> {
                pendingAction = "idPhoto"
                requestPermissions(true)
                return
            }

            R.id.iv_main_grid3 -> {
                val b = Bundle()
                b.putString("STYLE_TYPE", "image_clarity")
                openActivity(clazz, b)
                return
            }

            R.id.iv_main_grid4 -> {
                val b = Bundle()
                b.putString("STYLE_TYPE", "changeToYoung")
                openActivity(clazz, b)
                return
            }

            R.id.iv_main_grid5 -> {
                // pendingAction is set to "bodySeg" even though this screen opens CutOutActivity
                // directly and not the picker.
                pendingAction = "bodySeg"
                openActivity(CutOutActivity::class.java)
                return
            }

            R.id.iv_main_grid6 -> {
                val b = Bundle()
                b.putString("STYLE_TYPE", "image_color")
                openActivity(clazz, b)
                return
            }

            R.id.iv_main_grid7 -> {
                val bundle = Bundle()
                bundle.putString("IMAGE_TYPE",ScanConstant.advanced_general.name)
                openActivity(CameraActivity::class.java, bundle)
                return
            }

            R.id.iv_main_grid8 -> {
                openActivity(ClassifyActivity::class.java)
                return
            }

            R.id.iv_main_grid9 -> {
                val b = Bundle()
                b.putString("STYLE_TYPE", "changeFace")
                openActivity(clazz, b)
                return
            }

            R.id.iv_main_grid10 -> {
                val b = Bundle()
                b.putString("STYLE_TYPE", "cartoon")
                openActivity(clazz, b)
                return
            }

            R.id.iv_vip -> {
                openActivity(VipActivity::class.java)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initData.
        homePresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the endless swing started by startHintAnimation.
        hintAnimation?.stop()
    }

    /**
     * Hiding or showing a fragment through a transaction does not call onPause or onResume, so
     * they are forwarded here to stop or restart the banner and reload data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // While HotStyleState.selectedTab is not 0, or when ClickGuard reports a fast repeat, the
        // method returns early. In that case no data loads, the VIP icon is not updated and the
        // banner is not restarted.
        if (HotStyleState.selectedTab != 0) return
        val banner = view?.findViewById<Banner<*, *>>(R.id.banner)
        if (ClickGuard.isFastClick(banner?.id)) return
        // User info and tab types are requested only when a token exists; otherwise the startup
        // login path runs first.
        if (!TextUtils.isEmpty(userManager.token)) {
            homePresenter.loadUserByOs()
            homePresenter.loadHotStyleTypes()
        }

        if (userManager.isVip()){
            requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.GONE
        }else{
            requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
        }

        view?.findViewById<Banner<*, *>>(R.id.banner)?.start()
    }

    /**
     * Pairs with the start() call in onResume, so autoplay stops while the page is paused or
     * hidden.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<Banner<*, *>>(R.id.banner)?.stop()
    }

}
