package com.didueattherat.aidl;

interface IMp3Controller {
	void pause();
	void rewind();
	void forward();
	void start();
}
