// Stand-in for the Kakao messaging SDK's parameter exception (the SDK is not served by any
// reachable registry). Only what dialog/EachInfoDialog uses.
package com.kakao;

/**
 * Thrown when a link or message is given a missing or unusable value.
 */
public class KakaoParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public KakaoParameterException(String message) {
		super(message);
	}
}
