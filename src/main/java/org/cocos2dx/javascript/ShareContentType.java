/*
 * Groups MIME type strings for shared content, from plain text to any file type; SOURCE retention
 * drops the annotation at compile time, while the constants stay usable.
 */
package org.cocos2dx.javascript;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    /**
     * 文字、表情
     */
    String TEXT = "text/plain";

    /**
     * 图片
     */
    String IMAGE = "image/*";

    /**
     * 音频
     */
    String AUDIO = "audio/*";

    /**
     * 视频
     */
    String VIDEO = "video/*";

    String FILE = "*/*";

}
