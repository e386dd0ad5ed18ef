package com.dortera.qiancamera.mvp.model; public class TranslateResult {}
