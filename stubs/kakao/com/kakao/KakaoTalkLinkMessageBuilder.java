// Stand-in for the Kakao messaging SDK's message builder (the SDK is not served by any reachable
// registry). Only what dialog/EachInfoDialog uses.
package com.kakao;

/**
 * Collects a message's text and image and builds it into the plain text that KakaoLink sends:
 * the text, then the image address on its own line.
 */
public class KakaoTalkLinkMessageBuilder {

	private String text;
	private String imageUrl;

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		if (text == null || text.length() == 0) {
			throw new KakaoParameterException("text is empty");
		}
		this.text = text;
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
		if (src == null || src.length() == 0) {
			throw new KakaoParameterException("image src is empty");
		}
		if (width <= 0 || height <= 0) {
			throw new KakaoParameterException("image size must be positive");
		}
		// Width and height are checked, then dropped; the Kakao SDK's builder keeps the image size
		// in the message it builds.
		this.imageUrl = src;
		return this;
	}

	public String build() throws KakaoParameterException {
		if (text == null && imageUrl == null) {
			throw new KakaoParameterException("message is empty");
		}
		StringBuilder message = new StringBuilder();
		if (text != null) {
			message.append(text);
		}
		if (imageUrl != null) {
			if (message.length() > 0) {
				message.append('\n');
			}
			message.append(imageUrl);
		}
		return message.toString();
	}
}
