/*
 * Bus event whose public base64Image field AlbumActivity fills with a quoted JPEG data URL.
 */
package com.midanor.ermalu.events;

/**
 * 头像上传完成，带图片的 base64 数据
 */
public class UploadPhotoEvent {

    public String base64Image;

    public UploadPhotoEvent(String base64Image) {
        this.base64Image = base64Image;
    }
}
