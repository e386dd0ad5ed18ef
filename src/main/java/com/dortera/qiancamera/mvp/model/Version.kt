package com.dortera.qiancamera.mvp.model

/**
 * Reply of appNa/checkUpgrade. Nothing reads its fields yet, so it declares none.
 */
class Version
