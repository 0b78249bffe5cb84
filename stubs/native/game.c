/*
 * Stand-in for the native game library (libgame.so): there is no engine or Lua. Each native that
 * the Java side calls (JniProxy, ZenviRoManager) logs what it is handed through
 * android.util.Log, tag "libgame".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void log_d(JNIEnv *env, const char *fmt, ...)
{
	char buf[8192];
	va_list ap;
	jclass log;
	jmethodID d;
	jstring tag, msg;

	va_start(ap, fmt);
	vsnprintf(buf, sizeof(buf), fmt, ap);
	va_end(ap);

	log = (*env)->FindClass(env, "android/util/Log");
	d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	tag = (*env)->NewStringUTF(env, "libgame");
	msg = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, log, d, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static const char *str_get(JNIEnv *env, jstring s)
{
	return s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void str_release(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

/* com.tortatix.mini.kof97.JniProxy */

/* GameApp.decodeMac hands over raw bytes, one char each, so they are logged as hex. */
JNIEXPORT void JNICALL
Java_com_tortatix_mini_kof97_JniProxy_nativeSetMAC(JNIEnv *env, jclass cls, jstring info)
{
	char hex[256] = "";
	jsize i, len = info != NULL ? (*env)->GetStringLength(env, info) : 0;
	jchar c;

	for (i = 0; i < len && strlen(hex) < sizeof(hex) - 5; i++) {
		(*env)->GetStringRegion(env, info, i, 1, &c);
		sprintf(hex + strlen(hex), c < 0x100 ? "%02X" : "%04X", c);
	}
	log_d(env, "nativeSetMAC(%s)", hex);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_kof97_JniProxy_nativeOnLogined(JNIEnv *env, jclass cls, jint loginState)
{
	log_d(env, "nativeOnLogined(%d)", loginState);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_kof97_JniProxy_nativeOnGuestRegistered(JNIEnv *env, jclass cls, jint result)
{
	log_d(env, "nativeOnGuestRegistered(%d)", result);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_kof97_JniProxy_nativeOnRealName(JNIEnv *env, jclass cls)
{
	log_d(env, "nativeOnRealName()");
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_kof97_JniProxy_nativeOnLogout(JNIEnv *env, jclass cls)
{
	log_d(env, "nativeOnLogout()");
}

/* com.tortatix.mini.voice.ZenviRoManager */

JNIEXPORT void JNICALL
Java_com_tortatix_mini_voice_ZenviRoManager_onUploadAudio(JNIEnv *env, jclass cls, jstring fileName, jstring url, jint nIs)
{
	const char *f = str_get(env, fileName), *u = str_get(env, url);
	log_d(env, "onUploadAudio(%s, %s, %d)", f, u, nIs);
	str_release(env, fileName, f);
	str_release(env, url, u);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_voice_ZenviRoManager_onDownloadAudio(JNIEnv *env, jclass cls, jstring fileName, jstring path, jint nIs)
{
	const char *f = str_get(env, fileName), *p = str_get(env, path);
	log_d(env, "onDownloadAudio(%s, %s, %d)", f, p, nIs);
	str_release(env, fileName, f);
	str_release(env, path, p);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_voice_ZenviRoManager_onPlayAudioFinished(JNIEnv *env, jclass cls, jstring fileName, jint nIs)
{
	const char *f = str_get(env, fileName);
	log_d(env, "onPlayAudioFinished(%s, %d)", f, nIs);
	str_release(env, fileName, f);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_voice_ZenviRoManager_onStopRecord(JNIEnv *env, jclass cls, jint nIs)
{
	log_d(env, "onStopRecord(%d)", nIs);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_voice_ZenviRoManager_onStartRecord(JNIEnv *env, jclass cls, jstring fileName, jint nIs)
{
	const char *f = str_get(env, fileName);
	log_d(env, "onStartRecord(%s, %d)", f, nIs);
	str_release(env, fileName, f);
}
