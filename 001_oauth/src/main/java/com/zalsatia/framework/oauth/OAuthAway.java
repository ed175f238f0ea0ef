/*
 * Defines a plain enum of three lowercase constants, with no fields or methods.
 */
package com.zalsatia.framework.oauth;

public enum OAuthAway {
    memory,
    jdbc,
    redis;
}
