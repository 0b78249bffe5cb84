/*
 * Stand-in for the game's native resource updater (libupdateengine.so). There is nothing newer
 * to fetch: the update reports start, the local version (from the version.meta copied under
 * UpdateEngineActivity.getAssetsOutDir()/artres) as both local and latest version, its steps and
 * the end, through UpdateEngineActivity's static Notify* methods.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* The root element's version attribute of <dir>/version.meta, or -1 when it cannot be read. */
static int read_version(const char *dir)
{
	char path[4096], buf[4096];
	const char *p;
	size_t n;
	FILE *f;

	snprintf(path, sizeof(path), "%s/version.meta", dir);
	f = fopen(path, "r");
	if (f == NULL)
		return -1;
	n = fread(buf, 1, sizeof(buf) - 1, f);
	fclose(f);
	buf[n] = '\0';

	/* skip <?xml ...?> and <!-- ... --> before the root element */
	p = buf;
	while ((p = strchr(p, '<')) != NULL && (p[1] == '?' || p[1] == '!'))
		p++;
	if (p == NULL)
		return -1;
	while (*p != '\0' && *p != '>') {
		if (strncmp(p, " version=", 9) == 0 && (p[9] == '"' || p[9] == '\'')) {
			int v = -1;
			sscanf(p + 10, "%d", &v);
			return v;
		}
		p++;
	}
	return -1;
}

static int notify(JNIEnv *env, jclass cls, const char *name, const char *msg)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, msg != NULL ? "(Ljava/lang/String;)V" : "()V");

	if (m == NULL)
		return -1;
	if (msg != NULL) {
		jstring s = (*env)->NewStringUTF(env, msg);
		(*env)->CallStaticVoidMethod(env, cls, m, s);
		(*env)->DeleteLocalRef(env, s);
	} else {
		(*env)->CallStaticVoidMethod(env, cls, m);
	}
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

static int notify_step(JNIEnv *env, jclass cls, int percent)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "NotifyStep", "(I)V");

	if (m == NULL)
		return -1;
	(*env)->CallStaticVoidMethod(env, cls, m, percent);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

static void finish_update(JNIEnv *env, jclass cls)
{
	if (notify_step(env, cls, 50) != 0 || notify_step(env, cls, 100) != 0)
		return;
	notify(env, cls, "NotifyEnd", NULL);
}

JNIEXPORT void JNICALL
Java_com_tortatix_mini_updateengine_UpdateEngineActivity_nativeStartResourceUpdate(JNIEnv *env, jclass cls)
{
	char dir[4096], msg[128];
	jmethodID m;
	jstring out;
	const char *s;
	int version;

	if (notify(env, cls, "NotifyStart", "正在检查资源更新") != 0)
		return;

	m = (*env)->GetStaticMethodID(env, cls, "getAssetsOutDir", "()Ljava/lang/String;");
	if (m == NULL)
		return;
	out = (jstring)(*env)->CallStaticObjectMethod(env, cls, m);
	if ((*env)->ExceptionCheck(env) || out == NULL)
		return;
	s = (*env)->GetStringUTFChars(env, out, NULL);
	snprintf(dir, sizeof(dir), "%s/artres", s);
	(*env)->ReleaseStringUTFChars(env, out, s);
	version = read_version(dir);

	snprintf(msg, sizeof(msg), "当前版本: %d", version);
	if (notify(env, cls, "NotifyLocalVersion", msg) != 0)
		return;
	snprintf(msg, sizeof(msg), "最新版本: %d", version);
	if (notify(env, cls, "NotifyLatestVersion", msg) != 0)
		return;
	finish_update(env, cls);
}

/* After the user accepts a large update; the stand-in has nothing left to fetch. */
JNIEXPORT void JNICALL
Java_com_tortatix_mini_updateengine_UpdateEngineActivity_nativeContinueResourceUpdate(JNIEnv *env, jclass cls)
{
	finish_update(env, cls);
}

JNIEXPORT jint JNICALL
Java_com_tortatix_mini_updateengine_UpdateEngineActivity_getDocResVersion(JNIEnv *env, jclass cls, jstring docResPath)
{
	const char *s = (*env)->GetStringUTFChars(env, docResPath, NULL);
	int version = read_version(s);
	(*env)->ReleaseStringUTFChars(env, docResPath, s);
	return version;
}

/* 1 when the copied resources can be used (their version.meta reads), 0 when they must be copied again. */
JNIEXPORT jint JNICALL
Java_com_tortatix_mini_updateengine_UpdateEngineActivity_nativemountArtresTest(JNIEnv *env, jclass cls, jstring docResPath)
{
	const char *s = (*env)->GetStringUTFChars(env, docResPath, NULL);
	int version = read_version(s);
	(*env)->ReleaseStringUTFChars(env, docResPath, s);
	return version >= 0 ? 1 : 0;
}
