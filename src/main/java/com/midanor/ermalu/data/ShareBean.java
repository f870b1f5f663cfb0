/*
 * Carries the five strings of a share, all set by the constructor. Only yongjin has a setter, so
 * it can change after the bean is built while title, digest, url and img stay fixed.
 */
package com.midanor.ermalu.data;

/**
 * What ShareDialog shares. yongjin is the commission shown on the dialog, a numeric string.
 */
public class ShareBean {

    private String title;
    private String digest;
    private String url;
    private String img;
    private String yongjin;

    /**
     * Arguments are stored as given; none is checked for null.
     */
    public ShareBean(String title, String digest, String url, String img, String yongjin) {
        this.title = title;
        this.digest = digest;
        this.url = url;
        this.img = img;
        this.yongjin = yongjin;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getYongjin() {
        return yongjin;
    }

    public void setYongjin(String yongjin) {
        this.yongjin = yongjin;
    }
}
