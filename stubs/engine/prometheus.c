/*
 * Stand-in for the game's native engine, libprometheus.so. The engine and its renderer are not
 * rebuilt here: each native method of DemoLib, and MainActivity.initIDs, logs its name and its
 * arguments through android.util.Log (tag "DemoLib") and returns zero. It calls nothing back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define DEMO(type, name) JNIEXPORT type JNICALL Java_com_dravefen_bigshot_DemoLib_##name

static void say(JNIEnv *env, const char *format, ...)
{
	char text[512];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "DemoLib"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_dravefen_bigshot_MainActivity_initIDs(JNIEnv *env, jclass c)
{
	say(env, "initIDs()");
}

DEMO(void, init)(JNIEnv *env, jclass c, jint width, jint height, jint buttonSize)
{
	say(env, "init(%d, %d, %d)", width, height, buttonSize);
}

DEMO(void, initFile)(JNIEnv *env, jclass c, jstring filename)
{
	const char *name = filename ? (*env)->GetStringUTFChars(env, filename, NULL) : NULL;
	say(env, "initFile(%s)", name ? name : "null");
	if (name)
		(*env)->ReleaseStringUTFChars(env, filename, name);
}

DEMO(void, setDisplayMode)(JNIEnv *env, jclass c, jint view) { say(env, "setDisplayMode(%d)", view); }
DEMO(void, step)(JNIEnv *env, jclass c) { say(env, "step()"); }
DEMO(void, sensor)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { say(env, "sensor(%g, %g, %g)", x, y, z); }
DEMO(void, processDpad)(JNIEnv *env, jclass c, jint status, jfloat x, jfloat y) { say(env, "processDpad(%d, %g, %g)", status, x, y); }
DEMO(void, processScroll)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "processScroll(%g, %g)", x, y); }
DEMO(void, processTpad)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "processTpad(%g, %g)", x, y); }
DEMO(void, updateTouchScreenView)(JNIEnv *env, jclass c) { say(env, "updateTouchScreenView()"); }
DEMO(void, updateRotation)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "updateRotation(%g, %g)", x, y); }
DEMO(void, controlVehicle)(JNIEnv *env, jclass c, jint mode, jfloat value) { say(env, "controlVehicle(%d, %g)", mode, value); }
DEMO(void, setCurrentWP)(JNIEnv *env, jclass c, jint i) { say(env, "setCurrentWP(%d)", i); }
DEMO(jlong, pickPlayer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint player) { say(env, "pickPlayer(%g, %g, %d)", x, y, player); return 0; }
DEMO(jlong, direct)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "direct(%g, %g)", x, y); return 0; }
DEMO(jlong, command)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "command(%g, %g)", x, y); return 0; }
DEMO(jlong, mine)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "mine(%g, %g)", x, y); return 0; }
DEMO(jlong, guided)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "guided(%g, %g)", x, y); return 0; }
DEMO(jlong, indirect)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "indirect(%g, %g)", x, y); return 0; }
DEMO(jlong, indirectTouch)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "indirectTouch(%g, %g)", x, y); return 0; }
DEMO(jfloat, getLinearVelocitySquared)(JNIEnv *env, jclass c) { say(env, "getLinearVelocitySquared()"); return 0; }
DEMO(void, cleanup)(JNIEnv *env, jclass c) { say(env, "cleanup()"); }
DEMO(void, updateZoom)(JNIEnv *env, jclass c, jfloat scale) { say(env, "updateZoom(%g)", scale); }
DEMO(void, updateGallery)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y, jfloat scale) { say(env, "updateGallery(%d, %g, %g, %g)", id, x, y, scale); }
DEMO(void, sim)(JNIEnv *env, jclass c, jboolean fps) { say(env, "sim(%d)", fps); }
DEMO(void, jump)(JNIEnv *env, jclass c) { say(env, "jump()"); }
DEMO(void, shoot)(JNIEnv *env, jclass c) { say(env, "shoot()"); }
DEMO(void, load)(JNIEnv *env, jclass c, jint id, jint drivable) { say(env, "load(%d, %d)", id, drivable); }
DEMO(void, setScale)(JNIEnv *env, jclass c, jfloat scale) { say(env, "setScale(%g)", scale); }
DEMO(jint, fire)(JNIEnv *env, jclass c, jint weapon, jfloat x, jfloat y, jlong target) { say(env, "fire(%d, %g, %g, %lld)", weapon, x, y, (long long) target); return 0; }
DEMO(void, launch)(JNIEnv *env, jclass c, jlong v, jlong t, jboolean b) { say(env, "launch(%lld, %lld, %d)", (long long) v, (long long) t, b); }
DEMO(void, setTargetPosition)(JNIEnv *env, jclass c, jlong id, jint x, jint y) { say(env, "setTargetPosition(%lld, %d, %d)", (long long) id, x, y); }
DEMO(void, setRadarLocation)(JNIEnv *env, jclass c, jint target, jint x, jint y, jint distance) { say(env, "setRadarLocation(%d, %d, %d, %d)", target, x, y, distance); }
DEMO(void, setShieldLocation)(JNIEnv *env, jclass c, jint weapon, jint x, jint y, jint direction) { say(env, "setShieldLocation(%d, %d, %d, %d)", weapon, x, y, direction); }
DEMO(void, pitch)(JNIEnv *env, jclass c, jfloat pitch) { say(env, "pitch(%g)", pitch); }

DEMO(void, setDestination)(JNIEnv *env, jclass c, jlong source, jintArray l, jintArray f)
{
	say(env, "setDestination(%lld, %d, %d)", (long long) source,
		l ? (*env)->GetArrayLength(env, l) : -1, f ? (*env)->GetArrayLength(env, f) : -1);
}
