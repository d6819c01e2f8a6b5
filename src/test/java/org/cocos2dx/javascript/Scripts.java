package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** Starts AppActivity as Android does and reads the scripts that the bridges evaluate. */
final class Scripts {
    static AppActivity start() {
        // AppsFlyer's threads outlive a test. One that applies its preferences while Robolectric
        // clears QueuedWork can leave a finisher whose write was dropped, and every later apply
        // would wait on it for ever; no write of this test is pending yet, so none is lost here.
        synchronized (ReflectionHelpers.getStaticField(QueuedWork.class, "sLock")) {
            ReflectionHelpers.<List<?>>getStaticField(QueuedWork.class, "sFinishers").clear();
        }
        // The startup initializers run before the activity, as at app start; the authority must
        // match the provider the app declares.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                "org.cocos2dx.javascript.androidx-startup");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs what create, start and resume posted, so their scripts are logged before the test
        // reads them.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> all() {
        // Scripts are kept only as log lines under the bridge's tag, so clear() drops them along
        // with every other log.
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    static void clear() {
        ShadowLog.clear();
    }
}
