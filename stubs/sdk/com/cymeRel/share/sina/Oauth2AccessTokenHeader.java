/*
 * Stand-in for the Sina Weibo SDK's OAuth 2 authorization header (the SDK is not available here).
 */
package com.cymeRel.share.sina;

public class Oauth2AccessTokenHeader {
}
