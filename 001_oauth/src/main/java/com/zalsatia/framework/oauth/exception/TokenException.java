/*
 * Checked exception that carries only a message, handed to Exception.
 */
package com.zalsatia.framework.oauth.exception;

/**
 * 按参数加载用户失败时抛出
 */
public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }
}
