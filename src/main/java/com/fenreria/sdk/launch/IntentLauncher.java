package com.fenreria.sdk.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.InAppBrowser;
import com.fenreria.sdk.R;
import com.fenreria.sdk.ad.AdTarget;
import com.fenreria.sdk.core.activity.WebViewActivity;

public class IntentLauncher {

    public static Intent buildIntent(Context context, final String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        if (uri.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector limit the parsed intent
                // to activities that accept browser links, not a component named inside the URI.
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    return intent;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }

        return null;
    }

    public static void openAdTarget(Context context, AdvertData data) {
        data.toString();
        // A missing context, ad object or target makes this return without opening anything.
        if (context == null || data.getAdObject() == null || data.getAdObject().getTarget() == null) {
            return;
        }
        final AdTarget target = data.getAdObject().getTarget();
        openByType(context, target.getUrl(), target.getStoreUrl(), target.getOpenType());
    }

    /**
     * pkgName pins the intent to one store app; when it is empty, any handler may open the uri. A
     * failed start shows a toast and returns false.
     */
    public static boolean openStore(Context context, String pkgName, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
        }
        // try to open the store page
        boolean open = ActivityStarter.start(context, intent);
        if (!open) {
            // if failed, show prompt message
            Toast.makeText(context, R.string.fenreria_app_no_install_tips, Toast.LENGTH_SHORT).show();
        }
        return open;
    }

    /**
     * 根据type值, 决定如何操作目标地址
     *
     * @param fallbackUrl 备选地址, 即正常地址
     * @param storeUrl    市场地址
     * @param launchType  跳转类型: 0 链接, 1 WebView, 2 应用市场
     */
    public static boolean openByType(Context context, final String fallbackUrl,
                                     String storeUrl, int launchType) {
        if (launchType == 0) {
            // For type 0, a URL that is not http(s) goes to an external app. An http or https URL
            // opens in the in-app browser and reports true without checking the result.
            if (!URLUtil.isHttpUrl(fallbackUrl) && !URLUtil.isHttpsUrl(fallbackUrl)) {
                return openLink(context, fallbackUrl);
            }
            InAppBrowser.getInstance(context).open(context, fallbackUrl);
            return true;
        } else if (launchType == 2) {
            // Type 2 uses the store URL, not the fallback, and pins it to the store package.
            return openStore(context, "com.android.vending", storeUrl);
        } else if (launchType == 1) {
            Intent intent = WebViewActivity.createIntent(context, fallbackUrl, false);
            return ActivityStarter.start(context, intent);
        } else {
            // Any launch type other than 0, 1 or 2 falls back to an external link.
            return openLink(context, fallbackUrl);
        }
    }

    /**
     * @param force For http(s) urls that several apps can handle, open them in the in-app browser.
     */
    public static boolean openUrl(Context context, final String url, boolean force) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (context == null) {
            return false;
        }

        Intent intent = buildIntent(context, url);
        if (intent == null) {
            return false;
        }

        // With force set, an http(s) url that more than one default activity resolves opens in the
        // in-app browser. With one match or none, the intent is started directly.
        if (force && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
                && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 1) {
            InAppBrowser.getInstance(context).open(context, url);
            return true;
        }

        return ActivityStarter.start(context, intent);
    }

    public static boolean openLink(Context context, String url) {
        return openUrl(context, url, false);
    }

}
