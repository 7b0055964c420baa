/*
 * Stand-in for the native game engine (libthe_game.so). It implements every native method of
 * com.prirorel.android.NativeEngine, reports each call through NativeEngine.WriteLog as
 * "engine: name(arg, arg)" and answers from its input.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Copies of string arguments taken by S() for the current log line; engine_log frees them. */
static __thread char *held[8];
static __thread int nheld;

/* A string argument as text: its UTF-8 copy, or "null". */
static const char *S(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return "null";
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return held[nheld++] = copy;
}

#define B(b) ((b) ? "true" : "false")

/* Formats "engine: " + fmt and hands it to the static NativeEngine.WriteLog(String). */
static void engine_log(JNIEnv *env, jclass cls, const char *fmt, ...)
{
	va_list ap, ap2;
	va_start(ap, fmt);
	va_copy(ap2, ap);
	int len = vsnprintf(NULL, 0, fmt, ap);
	char *buf = malloc(len + 9);
	strcpy(buf, "engine: ");
	vsnprintf(buf + 8, len + 1, fmt, ap2);
	va_end(ap2);
	va_end(ap);

	jmethodID writeLog = (*env)->GetStaticMethodID(env, cls, "WriteLog", "(Ljava/lang/String;)V");
	jstring line = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticVoidMethod(env, cls, writeLog, line);
	(*env)->DeleteLocalRef(env, line);
	free(buf);
	while (nheld > 0)
		free(held[--nheld]);
}

/* cls is the NativeEngine class itself, as every native method here is static. */
#define FN(ret, name, ...) \
	JNIEXPORT ret JNICALL Java_com_prirorel_android_NativeEngine_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define LOG(...) engine_log(env, cls, __VA_ARGS__)
/* A void method without arguments. */
#define V0(name) FN(void, name) { LOG(#name "()"); }

V0(init0)
FN(void, init, jint w, jint h) { LOG("init(%d, %d)", w, h); }
FN(jint, step) { LOG("step()"); return 1; }
FN(jboolean, IsDevBuild) { LOG("IsDevBuild()"); return JNI_FALSE; }
FN(void, onTouch, jint action, jint x, jint y) { LOG("onTouch(%d, %d, %d)", action, x, y); }
FN(void, onZoomPinch, jint state, jfloat x, jfloat y, jfloat dist) { LOG("onZoomPinch(%d, %g, %g, %g)", state, x, y, dist); }
FN(void, onCharKeyReceive, jint c) { LOG("onCharKeyReceive(%d)", c); }
FN(void, onWindowFocusChanged, jboolean hasFocus) { LOG("onWindowFocusChanged(%s)", B(hasFocus)); }
V0(onDeviceLost)
V0(onPause)
V0(onResume)
V0(onBackPressed)
FN(void, tryReplaceText, jstring text) { LOG("tryReplaceText(%s)", S(env, text)); }
V0(onChangeDisplayOrientation)

FN(jstring, GetIdentifier, jstring name, jstring type)
{
	const char *n = S(env, name), *t = S(env, type);
	char *id = malloc(strlen(t) + strlen(n) + 2);
	sprintf(id, "%s/%s", t, n);
	jstring result = (*env)->NewStringUTF(env, id);
	free(id);
	LOG("GetIdentifier(%s, %s)", n, t);
	return result;
}

FN(jstring, GetLocalizedString, jstring key) { LOG("GetLocalizedString(%s)", S(env, key)); return key; }

V0(onOfferwallConnected)
V0(onOfferwallConnectFailure)
V0(onOfferwallContentReady)
V0(onOfferwallContentRequestFailure)
V0(onOfferwallContentShow)
V0(onOfferwallContentDismiss)
FN(void, onOfferwallBalanceUpdated, jboolean success, jint balance) { LOG("onOfferwallBalanceUpdated(%s, %d)", B(success), balance); }
FN(void, onOfferwallCurrencySpent, jboolean success, jint currency) { LOG("onOfferwallCurrencySpent(%s, %d)", B(success), currency); }
V0(onAdjoeOfferwallConnected)
V0(onAdjoeOfferwallConnectFailure)
V0(onAdjoeOfferwallContentShow)
V0(onAdjoeOfferwallContentDismiss)
FN(void, onVideoPlayerResult, jboolean success) { LOG("onVideoPlayerResult(%s)", B(success)); }
FN(void, onVKWallPostResult, jboolean success) { LOG("onVKWallPostResult(%s)", B(success)); }
V0(onLocalyticsSessionOpen)
V0(onAdsVideoOpened)
V0(onAdsVideoPlayed)
V0(onAdsVideoClose)
V0(onAdsVideoLoad)
FN(void, onAdsVideoFailed, jint error) { LOG("onAdsVideoFailed(%d)", error); }
V0(onInterstitialVideoOpened)

V0(FBLoginFinished)
FN(void, FBTransferToken, jstring token, jstring perms) { LOG("FBTransferToken(%s, %s)", S(env, token), S(env, perms)); }
V0(VKLoginFinished)
FN(void, VKTransferToken, jstring token, jstring secret, jstring perms) { LOG("VKTransferToken(%s, %s, %s)", S(env, token), S(env, secret), S(env, perms)); }
V0(OKLoginFinished)
FN(void, OKTransferToken, jstring token, jstring perms) { LOG("OKTransferToken(%s, %s)", S(env, token), S(env, perms)); }
FN(void, ViberLoginFinished, jstring token) { LOG("ViberLoginFinished(%s)", S(env, token)); }
FN(void, ViberLoginFail, jstring errMsg) { LOG("ViberLoginFail(%s)", S(env, errMsg)); }

FN(void, onGPGSLoginResult, jboolean isSuccess, jstring msg) { LOG("onGPGSLoginResult(%s, %s)", B(isSuccess), S(env, msg)); }
V0(onGPGSConnectionLost)
FN(void, onGPGSWriteSaveResult, jboolean isSuccess) { LOG("onGPGSWriteSaveResult(%s)", B(isSuccess)); }
FN(void, onGPGSLoadSaveResult, jint status, jstring message) { LOG("onGPGSLoadSaveResult(%d, %s)", status, S(env, message)); }

FN(void, SetAssetManager, jobject am) { LOG("SetAssetManager(%s)", am ? "asset_manager" : "null"); }
FN(void, setDisplayCutouts, jint left, jint top, jint right, jint bottom) { LOG("setDisplayCutouts(%d, %d, %d, %d)", left, top, right, bottom); }

FN(void, onPurchaseReceive, jstring productID, jstring token, jboolean subscription) { LOG("onPurchaseReceive(%s, %s, %s)", S(env, productID), S(env, token), B(subscription)); }
V0(notifyBillingIsReady)
V0(notifyIapFetchFinished)
FN(void, notifyIapFetchError, jint errorCode) { LOG("notifyIapFetchError(%d)", errorCode); }
FN(void, notifyIapFetchFailedReason, jint errorCode, jstring reason) { LOG("notifyIapFetchFailedReason(%d, %s)", errorCode, S(env, reason)); }
FN(jboolean, IsOldStyleUpgradeSubscription) { LOG("IsOldStyleUpgradeSubscription()"); return JNI_FALSE; }
FN(void, ReportIapPrice, jstring productID, jfloat localizedPrice, jfloat price, jstring currencyCode, jstring userId)
{
	LOG("ReportIapPrice(%s, %g, %g, %s, %s)", S(env, productID), localizedPrice, price, S(env, currencyCode), S(env, userId));
}
FN(void, onSubscriptionReceived, jstring productId, jstring orderId, jboolean nonSubscription) { LOG("onSubscriptionReceived(%s, %s, %s)", S(env, productId), S(env, orderId), B(nonSubscription)); }
FN(void, onSubscriptionHistoryReceived, jstring productId) { LOG("onSubscriptionHistoryReceived(%s)", S(env, productId)); }
V0(notifySubsHistoryFetchFinished)
FN(void, onPurchaseCancel, jboolean restoreBilling) { LOG("onPurchaseCancel(%s)", B(restoreBilling)); }

FN(void, onRecievePushToken, jstring token) { LOG("onRecievePushToken(%s)", S(env, token)); }
FN(void, callNativeCallback, jint arg) { LOG("callNativeCallback(%d)", arg); }
FN(void, SetExperimentData, jstring expName, jstring variant) { LOG("SetExperimentData(%s, %s)", S(env, expName), S(env, variant)); }
FN(void, SetFirebaseInstallToken, jstring token) { LOG("SetFirebaseInstallToken(%s)", S(env, token)); }
V0(finishAnrWatchdog)
V0(onCrashlyticsDidDetectCrashDuringPreviousExecution)
