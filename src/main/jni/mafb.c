/*
 * libMafb: the native side of MainActivity.
 * initMafb() marks the main web view and loads the app's start page from the assets;
 * callFunction(script) hands a script unchanged to the main web view.
 */
#include <jni.h>

#define START_PAGE "file:///android_asset/index.html"

static jobject main_webview(JNIEnv *env)
{
	jclass ext = (*env)->FindClass(env, "com/velvirel/exts/MavExtends");
	if (ext == NULL)
		return NULL;
	jfieldID fid = (*env)->GetStaticFieldID(env, ext, "webview", "Lcom/velvirel/exts/MafbWebViewo;");
	if (fid == NULL)
		return NULL;
	return (*env)->GetStaticObjectField(env, ext, fid);
}

static void call_void(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject a, jobject b)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
	if (mid != NULL)
		(*env)->CallVoidMethod(env, obj, mid, a, b);
}

JNIEXPORT jstring JNICALL Java_com_velvirel_mobile_MainActivity_initMafb(JNIEnv *env, jobject thiz)
{
	jobject view = main_webview(env);
	if (view == NULL)
		return (*env)->NewStringUTF(env, "no web view");
	call_void(env, view, "initMainActivity", "()V", NULL, NULL);
	call_void(env, view, "loadUrl", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, START_PAGE), NULL);
	return (*env)->NewStringUTF(env, "Mafb ready");
}

JNIEXPORT void JNICALL Java_com_velvirel_mobile_MainActivity_callFunction(JNIEnv *env, jobject thiz, jstring script)
{
	jobject view = main_webview(env);
	if (view != NULL)
		call_void(env, view, "evaluateJavascript", "(Ljava/lang/String;Landroid/webkit/ValueCallback;)V", script, NULL);
}
