package com.dorrirel;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * WBShareActivity作为新浪微博分享的回调Activity。
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
