package com.dortera.qiancamera.common;

/**
 * The recognition kinds; the name is the type the server's dealImage takes.
 */
public enum ScanConstant {
    advanced_general,
    vehicle_license_front,
    vehicle_license_back,
    driving_license,
    bankcard,
    idcard_front,
    idcard_back,
    general_basic,
    accurate_basic,
    handwriting,
    qrcode,
    plant,
    animal,
    vat_invoice,
    id_photo
}
