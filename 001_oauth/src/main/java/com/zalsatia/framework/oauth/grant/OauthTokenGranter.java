/*
 * Serializable contract pairing a grant type name with a user lookup from request parameters.
 */
package com.zalsatia.framework.oauth.grant;

import com.zalsatia.framework.oauth.exception.TokenException;

import java.io.Serializable;
import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;

public interface OauthTokenGranter extends Serializable {
	String grantType();
	/**
	 * Lookup failures are reported as TokenException.
	 */
	UserDetails loadByParameter(Map<String,String> paramsMap)throws TokenException;
}
