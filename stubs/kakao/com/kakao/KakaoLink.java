// Stand-in for the Kakao messaging SDK's link sender (the SDK is not served by any reachable
// registry). Only what dialog/EachInfoDialog uses.
package com.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a built message to the KakaoTalk app as a plain-text ACTION_SEND.
 */
public class KakaoLink {

	private static final String MESSENGER_PACKAGE = "com.kakao.talk";

	private KakaoLink() {
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		if (context == null) {
			throw new KakaoParameterException("context is null");
		}
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(String message, Context context) throws KakaoParameterException {
		if (message == null || message.length() == 0) {
			throw new KakaoParameterException("message is empty");
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setPackage(MESSENGER_PACKAGE);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
