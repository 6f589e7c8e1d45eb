/*
 * Two storage places an app can be on: phone or SD card.
 */
package com.baidu.androidstore.clean.ui;

enum StorageLocation {
    PHONE, SD
}
