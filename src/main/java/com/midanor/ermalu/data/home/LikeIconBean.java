package com.midanor.ermalu.data.home;

/**
 * A "likeIcon" home row, filled by hand from the JSON; its items have the same fields as the banner's.
 */
public class LikeIconBean extends BannerBean {
}
