/* Stand-in for the app's native library (the engine that hosts these bridges), not the engine:
 * it implements every native method that the Java files declare, records each call with its
 * arguments for NativeEngine.takeRecord, and answers shouldWebViewLoadUrl from the url itself. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

static char *record;
static size_t used, size;

static void append(const char *text) {
  size_t n = strlen(text);
  if (used + n + 1 > size) {
    size = (used + n + 1) * 2;
    record = realloc(record, size);
  }
  memcpy(record + used, text, n + 1);
  used += n;
}

/* Appends an argument as its toString(), or null. */
static void arg(JNIEnv *env, jobject value) {
  append(" ");
  if (value == NULL) {
    append("null");
    return;
  }
  jclass object = (*env)->FindClass(env, "java/lang/Object");
  jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
  jstring text = (*env)->CallObjectMethod(env, value, toString);
  const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
  append(chars);
  (*env)->ReleaseStringUTFChars(env, text, chars);
}

static void number(jint value) {
  char text[16];
  snprintf(text, sizeof text, " %d", (int) value);
  append(text);
}

/* Records a call that has up to three object arguments, or ends with an int when hasInt is set. */
static void call(JNIEnv *env, const char *name, int count, jobject a, jobject b, jobject c,
                 int hasInt, jint i) {
  jobject args[] = {a, b, c};
  append(name);
  for (int k = 0; k < count; k++) arg(env, args[k]);
  if (hasInt) number(i);
  append("\n");
}

JNIEXPORT jstring JNICALL Java_engine_NativeEngine_takeRecord(JNIEnv *env, jclass cls) {
  jstring taken = (*env)->NewStringUTF(env, record ? record : "");
  used = 0;
  if (record) record[0] = '\0';
  return taken;
}

#define TAPJOY(name) Java_com_drarovex_tapjoy_TapjoyShim_##name
#define LISTENER(name) Java_com_drarovex_tapjoy_TapjoyEventListenerShim_##name
#define BRIDGE(name) Java_com_vallalix_android_episode_EpisodeWebViewNodeBridge_##name

JNIEXPORT void JNICALL TAPJOY(nativePostNotification)(JNIEnv *env, jclass cls, jstring id) {
  call(env, "nativePostNotification", 1, id, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL TAPJOY(nativePostIntNotification)(JNIEnv *env, jclass cls, jstring id,
                                                         jint code) {
  call(env, "nativePostIntNotification", 1, id, NULL, NULL, 1, code);
}

JNIEXPORT void JNICALL LISTENER(onVideoComplete)(JNIEnv *env, jobject self) {
  call(env, "onVideoComplete", 0, NULL, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onVideoError)(JNIEnv *env, jobject self, jint statusCode) {
  call(env, "onVideoError", 0, NULL, NULL, NULL, 1, statusCode);
}

JNIEXPORT void JNICALL LISTENER(onVideoStart)(JNIEnv *env, jobject self) {
  call(env, "onVideoStart", 0, NULL, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onRequestSuccess)(JNIEnv *env, jobject self, jobject placement) {
  call(env, "onRequestSuccess", 1, placement, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onRequestFailure)(JNIEnv *env, jobject self, jobject placement,
                                                  jobject error) {
  call(env, "onRequestFailure", 2, placement, error, NULL, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onContentReady)(JNIEnv *env, jobject self, jobject placement) {
  call(env, "onContentReady", 1, placement, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onContentShow)(JNIEnv *env, jobject self, jobject placement) {
  call(env, "onContentShow", 1, placement, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onContentDismiss)(JNIEnv *env, jobject self, jobject placement) {
  call(env, "onContentDismiss", 1, placement, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onPurchaseRequest)(JNIEnv *env, jobject self, jobject placement,
                                                   jobject request, jstring productId) {
  call(env, "onPurchaseRequest", 3, placement, request, productId, 0, 0);
}

JNIEXPORT void JNICALL LISTENER(onRewardRequest)(JNIEnv *env, jobject self, jobject placement,
                                                 jobject request, jstring itemId, jint quantity) {
  call(env, "onRewardRequest", 3, placement, request, itemId, 1, quantity);
}

JNIEXPORT void JNICALL BRIDGE(nativeWebViewFinishedLoading)(JNIEnv *env, jobject self,
                                                          jstring url) {
  call(env, "nativeWebViewFinishedLoading", 1, url, NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL BRIDGE(nativeWebViewShouldClose)(JNIEnv *env, jobject self) {
  call(env, "nativeWebViewShouldClose", 0, NULL, NULL, NULL, 0, 0);
}

/* The web view loads http, https, about and data urls; the engine handles any other scheme. */
JNIEXPORT jboolean JNICALL BRIDGE(shouldWebViewLoadUrl)(JNIEnv *env, jobject self, jstring url) {
  static const char *schemes[] = {"http:", "https:", "about:", "data:"};
  call(env, "shouldWebViewLoadUrl", 1, url, NULL, NULL, 0, 0);
  const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
  jboolean load = JNI_FALSE;
  for (size_t k = 0; k < sizeof schemes / sizeof *schemes; k++) {
    if (strncasecmp(chars, schemes[k], strlen(schemes[k])) == 0) load = JNI_TRUE;
  }
  (*env)->ReleaseStringUTFChars(env, url, chars);
  return load;
}
