// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface (not served; no push server here):
// setting alias and tags does nothing (the app's callbacks are empty).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
    }
}
