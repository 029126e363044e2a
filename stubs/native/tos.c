/*
 * Stand-in for the game engine libtos.so (the native C++ engine is not rebuilt). It holds every
 * native method the Java side declares. ConstText/Define give the key back unchanged,
 * nativeGetChannelId gives "", mainRend 60 (fps) and WebViewSelectLink false; every other call
 * only prints its name and arguments, one line each, on stderr and, when the environment names
 * a file in TOS_LOG, appends the same line there, so a run shows what the engine was told.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct { char *buf; size_t len, cap; } line_t;

static void add(line_t *l, const char *s, size_t n) {
	if (l->len + n + 1 > l->cap) {
		l->cap = (l->len + n + 1) * 2;
		l->buf = realloc(l->buf, l->cap);
	}
	memcpy(l->buf + l->len, s, n);
	l->len += n;
	l->buf[l->len] = 0;
}

static void addf(line_t *l, const char *fmt, ...) {
	char tmp[64];
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
	va_end(ap);
	add(l, tmp, (size_t) n);
}

static void add_str(line_t *l, JNIEnv *env, jstring s) {
	if (s == NULL) { add(l, "null", 4); return; }
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	add(l, "\"", 1);
	add(l, c, strlen(c));
	add(l, "\"", 1);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void add_bytes(line_t *l, JNIEnv *env, jbyteArray a, jint size) {
	if (a == NULL) { add(l, "null", 4); return; }
	jsize n = (*env)->GetArrayLength(env, a);
	if (size < 0 || size > n) size = n;
	jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
	addf(l, "byte[%d]\"", (int) n);
	for (jint i = 0; i < size; i++) {
		unsigned char c = (unsigned char) b[i];
		if (c >= 0x20 && c != '\\' && c != '"' && c < 0x7f) add(l, (char *) &c, 1);
		else addf(l, "\\x%02x", c);
	}
	add(l, "\"", 1);
	(*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

static void add_strings(line_t *l, JNIEnv *env, jobjectArray a) {
	if (a == NULL) { add(l, "null", 4); return; }
	jsize n = (*env)->GetArrayLength(env, a);
	add(l, "[", 1);
	for (jsize i = 0; i < n; i++) {
		if (i) add(l, ", ", 2);
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
		add_str(l, env, s);
		(*env)->DeleteLocalRef(env, s);
	}
	add(l, "]", 1);
}

static void emit(line_t *l) {
	add(l, "\n", 1);
	pthread_mutex_lock(&lock);
	fputs(l->buf, stderr);
	fflush(stderr);
	const char *path = getenv("TOS_LOG");
	if (path != NULL && *path) {
		FILE *f = fopen(path, "a");
		if (f != NULL) { fputs(l->buf, f); fclose(f); }
	}
	pthread_mutex_unlock(&lock);
	free(l->buf);
}

#define BEGIN(name) line_t l = {0}; add(&l, "tos: " name "(", strlen("tos: " name "("))
#define SEP add(&l, ", ", 2)
#define END add(&l, ")", 1); emit(&l)
#define FN(cls, m) JNICALL Java_##cls##_##m

/* Calls with no arguments. */
#define NOARGS(cls, m, label) JNIEXPORT void FN(cls, m)(JNIEnv *env, jobject self) { BEGIN(label); END; }
/* Calls with three ints. */
#define III(cls, m, label) JNIEXPORT void FN(cls, m)(JNIEnv *env, jobject self, jint a, jint b, jint c) \
	{ BEGIN(label); addf(&l, "%d, %d, %d", a, b, c); END; }
/* Calls with four strings. */
#define SSSS(cls, m, label) JNIEXPORT void FN(cls, m)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d) \
	{ BEGIN(label); add_str(&l, env, a); SEP; add_str(&l, env, b); SEP; add_str(&l, env, c); SEP; add_str(&l, env, d); END; }
/* The request-end callbacks. */
#define REQEND(cls, m, label) JNIEXPORT void FN(cls, m)(JNIEnv *env, jobject self, jint err, jstring msg, jint id, jint state, jbyteArray data, jint size) \
	{ BEGIN(label); addf(&l, "%d, ", err); add_str(&l, env, msg); addf(&l, ", %d, %d, ", id, state); add_bytes(&l, env, data, size); addf(&l, ", %d", size); END; }

/* jp.jalrito.memories.ConstText / Define: the key comes back unchanged. */
JNIEXPORT jstring FN(jp_jalrito_memories_ConstText, Gettext)(JNIEnv *env, jclass cls, jstring key) { return key; }
JNIEXPORT jstring FN(jp_jalrito_memories_Define, Getdefinestr)(JNIEnv *env, jclass cls, jstring key) { return key; }

/* org.telmefen.plugin.ThirdWrapper */
JNIEXPORT void FN(org_telmefen_plugin_ThirdWrapper, excuteFunction)(JNIEnv *env, jclass cls, jstring name)
	{ BEGIN("ThirdWrapper.excuteFunction"); add_str(&l, env, name); END; }
NOARGS(org_telmefen_plugin_ThirdWrapper, nativeInitPlugins, "ThirdWrapper.nativeInitPlugins")
JNIEXPORT jstring FN(org_telmefen_plugin_ThirdWrapper, nativeGetChannelId)(JNIEnv *env, jclass cls)
	{ return (*env)->NewStringUTF(env, ""); }

/* cn.cyledor.memories.ServerSelectNetworkHandlerJNI */
JNIEXPORT void FN(cn_cyledor_memories_ServerSelectNetworkHandlerJNI, sendServerListResult)(JNIEnv *env, jclass cls, jint code, jstring msg, jobjectArray list)
	{ BEGIN("ServerSelectNetworkHandlerJNI.sendServerListResult"); addf(&l, "%d, ", code); add_str(&l, env, msg); SEP; add_strings(&l, env, list); END; }

/* jp.jalrito.memories.ActivityGroupActivity */
III(jp_jalrito_memories_ActivityGroupActivity, setTouch, "ActivityGroupActivity.setTouch")
NOARGS(jp_jalrito_memories_ActivityGroupActivity, SetMainTouchOn, "ActivityGroupActivity.SetMainTouchOn")
NOARGS(jp_jalrito_memories_ActivityGroupActivity, SetActivityJavaObject, "ActivityGroupActivity.SetActivityJavaObject")

/* jp.jalrito.memories.sound.SoundActivity */
NOARGS(jp_jalrito_memories_sound_SoundActivity, PlayMovieEnd, "SoundActivity.PlayMovieEnd")
III(jp_jalrito_memories_sound_SoundActivity, setTouch, "SoundActivity.setTouch")
NOARGS(jp_jalrito_memories_sound_SoundActivity, SetSoundActivityJavaObject, "SoundActivity.SetSoundActivityJavaObject")

/* jp.jalrito.memories.MainActivity */
NOARGS(jp_jalrito_memories_MainActivity, mainTerm, "MainActivity.mainTerm")
SSSS(jp_jalrito_memories_MainActivity, SetFileDir, "MainActivity.SetFileDir")
NOARGS(jp_jalrito_memories_MainActivity, OnResume, "MainActivity.OnResume")
NOARGS(jp_jalrito_memories_MainActivity, OnSuspend, "MainActivity.OnSuspend")
III(jp_jalrito_memories_MainActivity, setTouch, "MainActivity.setTouch")
JNIEXPORT void FN(jp_jalrito_memories_MainActivity, SetDeviceData)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d, jstring e, jstring f)
	{ BEGIN("MainActivity.SetDeviceData"); add_str(&l, env, a); SEP; add_str(&l, env, b); SEP; add_str(&l, env, c); SEP;
	  add_str(&l, env, d); SEP; add_str(&l, env, e); SEP; add_str(&l, env, f); END; }
JNIEXPORT void FN(jp_jalrito_memories_MainActivity, SetGpuName)(JNIEnv *env, jobject self, jstring name)
	{ BEGIN("MainActivity.SetGpuName"); add_str(&l, env, name); END; }
NOARGS(jp_jalrito_memories_MainActivity, SetActivityJavaObject, "MainActivity.SetActivityJavaObject")

/* jp.jalrito.memories.network.HTTPConnectActivity */
NOARGS(jp_jalrito_memories_network_HTTPConnectActivity, SetNetworkJavaObject, "HTTPConnectActivity.SetNetworkJavaObject")
REQEND(jp_jalrito_memories_network_HTTPConnectActivity, GetRequestEnd, "HTTPConnectActivity.GetRequestEnd")
REQEND(jp_jalrito_memories_network_HTTPConnectActivity, PostRequestEnd, "HTTPConnectActivity.PostRequestEnd")
III(jp_jalrito_memories_network_HTTPConnectActivity, setTouch, "HTTPConnectActivity.setTouch")

/* jp.jalrito.memories.network.DownloadProgressBroadcastReceiver */
JNIEXPORT void FN(jp_jalrito_memories_network_DownloadProgressBroadcastReceiver, FileReciveProgress)(JNIEnv *env, jobject self, jint p, jint t, jint s, jint id, jint r)
	{ BEGIN("DownloadProgressBroadcastReceiver.FileReciveProgress"); addf(&l, "%d, %d, %d, %d, %d", p, t, s, id, r); END; }
JNIEXPORT void FN(jp_jalrito_memories_network_DownloadProgressBroadcastReceiver, FileReciveComplete)(JNIEnv *env, jobject self, jint id)
	{ BEGIN("DownloadProgressBroadcastReceiver.FileReciveComplete"); addf(&l, "%d", id); END; }

/* jp.jalrito.memories.SubViewActivity */
III(jp_jalrito_memories_SubViewActivity, setTouch, "SubViewActivity.setTouch")
NOARGS(jp_jalrito_memories_SubViewActivity, SetViewActivityJavaObject, "SubViewActivity.SetViewActivityJavaObject")
JNIEXPORT void FN(jp_jalrito_memories_SubViewActivity, TextViewEdit)(JNIEnv *env, jobject self, jint id, jstring text, jboolean fin)
	{ BEGIN("SubViewActivity.TextViewEdit"); addf(&l, "%d, ", id); add_str(&l, env, text); add(&l, fin ? ", true" : ", false", fin ? 6 : 7); END; }
JNIEXPORT jboolean FN(jp_jalrito_memories_SubViewActivity, WebViewSelectLink)(JNIEnv *env, jobject self, jstring url, jboolean click)
	{ BEGIN("SubViewActivity.WebViewSelectLink"); add_str(&l, env, url); add(&l, click ? ", true" : ", false", click ? 6 : 7); END; return JNI_FALSE; }
NOARGS(jp_jalrito_memories_SubViewActivity, LobiReturn, "SubViewActivity.LobiReturn")
NOARGS(jp_jalrito_memories_SubViewActivity, OnWebViewCancel, "SubViewActivity.OnWebViewCancel")

/* jp.jalrito.memories.PostActivity */
NOARGS(jp_jalrito_memories_PostActivity, SetPostJavaObject, "PostActivity.SetPostJavaObject")

/* jp.jalrito.memories.purchase.UtilPurchaseActivity */
NOARGS(jp_jalrito_memories_purchase_UtilPurchaseActivity, SetUtilPurchaseJavaObject, "UtilPurchaseActivity.SetUtilPurchaseJavaObject")
SSSS(jp_jalrito_memories_purchase_UtilPurchaseActivity, sendRemainReceiptToGameserver, "UtilPurchaseActivity.sendRemainReceiptToGameserver")
NOARGS(jp_jalrito_memories_purchase_UtilPurchaseActivity, checkUtilRemainReceiptEnd, "UtilPurchaseActivity.checkUtilRemainReceiptEnd")

/* jp.jalrito.memories.purchase.PurchaseActivity */
JNIEXPORT void FN(jp_jalrito_memories_purchase_PurchaseActivity, addInventryData)(JNIEnv *env, jobject self, jint i, jint count, jint price, jstring desc, jboolean last)
	{ BEGIN("PurchaseActivity.addInventryData"); addf(&l, "%d, %d, %d, ", i, count, price); add_str(&l, env, desc); add(&l, last ? ", true" : ", false", last ? 6 : 7); END; }
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, SetPurchaseGatewayJavaObject, "PurchaseActivity.SetPurchaseGatewayJavaObject")
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, purchaseError, "PurchaseActivity.purchaseError")
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, purchaseCancel, "PurchaseActivity.purchaseCancel")
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, purchaseOwnedError, "PurchaseActivity.purchaseOwnedError")
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, fetchProductsFromGameserver, "PurchaseActivity.fetchProductsFromGameserver")
SSSS(jp_jalrito_memories_purchase_PurchaseActivity, sendReceiptToGameserver, "PurchaseActivity.sendReceiptToGameserver")
SSSS(jp_jalrito_memories_purchase_PurchaseActivity, sendRemainReceiptToGameserver, "PurchaseActivity.sendRemainReceiptToGameserver")
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, initializeInventryData, "PurchaseActivity.initializeInventryData")
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, getInventryEnd, "PurchaseActivity.getInventryEnd")
NOARGS(jp_jalrito_memories_purchase_PurchaseActivity, checkReceiptEnd, "PurchaseActivity.checkReceiptEnd")

/* jp.jalrito.memories.GLRenderer */
JNIEXPORT void FN(jp_jalrito_memories_GLRenderer, mainInit)(JNIEnv *env, jobject self, jint w, jint h, jstring path)
	{ BEGIN("GLRenderer.mainInit"); addf(&l, "%d, %d, ", w, h); add_str(&l, env, path); END; }
JNIEXPORT jfloat FN(jp_jalrito_memories_GLRenderer, mainRend)(JNIEnv *env, jobject self) { return 60.0f; }
