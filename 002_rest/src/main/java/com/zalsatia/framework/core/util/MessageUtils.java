/*
 * Static holder for the application's MessageSource, filled by SearchableAutoConfiguration at
 * startup. Until then, or when it is set to null, isAvailable is false and message would throw a
 * NullPointerException, so callers check isAvailable first.
 */
package com.zalsatia.framework.core.util;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 从应用的MessageSource中按当前请求的语言取国际化消息
 */
public final class MessageUtils {
    private static MessageSource messageSource;

    public static void setMessageSource(MessageSource source) {
        messageSource = source;
    }

    public static boolean isAvailable() {
        return messageSource != null;
    }

    /**
     * 没有该code时返回code本身
     */
    public static String message(String code) {
        return messageSource.getMessage(code, null, code, LocaleContextHolder.getLocale());
    }
}
