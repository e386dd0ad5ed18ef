package com.dortera.qiancamera.common;

/**
 * Photo work kinds; BODY_SEG cuts the person out of the photo.
 */
public enum PhotoConstant {
    BODY_SEG
}
