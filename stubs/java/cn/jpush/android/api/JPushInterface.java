/* Stand-in for JPush's push service (its Android SDK is not served): keeps the tags and the alias
 * that the app gives it, as the service would for this device, and prints them. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static Set<String> tags = Collections.emptySet();
    private static String alias = "";

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = new LinkedHashSet<>(newTags);
        System.out.println("push service: tags " + tags);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        System.out.println("push service: alias " + alias);
    }

    public static Set<String> getTags() {
        return tags;
    }

    public static String getAlias() {
        return alias;
    }
}
