/*
 * Stands in for the app's native library libnative-lib.so, whose functions are the
 * `@JvmStatic external fun`s of com.galbefen.Main's companion. @JvmStatic makes Kotlin declare
 * them as static native methods of com.galbefen.Main itself (the Companion's methods call
 * those), so the JNI symbols are Java_com_galbefen_Main_<name>.
 *
 * The URLs it returns point at the stub server (stubs/server), named by the Java system
 * property "stub.server" (default http://127.0.0.1:8080/, always ending in "/"):
 *   getLandMap          <server>map/land/{z}/{x}/{y}.png
 *   getLandGrayMap      <server>map/gray/{z}/{x}/{y}.png
 *   getLandSatelliteMap <server>map/satellite/{z}/{x}/{y}.png
 * The tokens follow the scheme the server checks (stubs.server.Token):
 *   token(key) = lower-case hex SHA-256 of key + ":" + SECRET
 *   stringFromJNI(context, key) = token(key)    (the syscode6 of every EMAPI request)
 *   getCctvKeyJNI(context)      = token("cctv")
 *   getHKeMeterSecret(context)  = token("meter")
 * The SHA-256 is java.security.MessageDigest's, reached through JNI.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define SECRET "galbefen-stub-secret"
#define DEFAULT_SERVER "http://127.0.0.1:8080/"

/* The system property stub.server (or the default) into buf, with a trailing "/". */
static void server(JNIEnv *env, char *buf, size_t size) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, get,
                                                        (*env)->NewStringUTF(env, "stub.server"),
                                                        (*env)->NewStringUTF(env, DEFAULT_SERVER));
    const char *s = (*env)->GetStringUTFChars(env, v, NULL);
    size_t n = strlen(s);
    snprintf(buf, size, "%s%s", s, (n > 0 && s[n - 1] == '/') ? "" : "/");
    (*env)->ReleaseStringUTFChars(env, v, s);
}

static jstring tile(JNIEnv *env, const char *style) {
    char base[1024], url[1200];
    server(env, base, sizeof base);
    snprintf(url, sizeof url, "%smap/%s/{z}/{x}/{y}.png", base, style);
    return (*env)->NewStringUTF(env, url);
}

/* token(key) as a Java string, or NULL with a pending exception. */
static jstring token(JNIEnv *env, jstring key) {
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, str, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID getBytes = (*env)->GetMethodID(env, str, "getBytes", "(Ljava/lang/String;)[B");
    jstring text = (jstring)(*env)->CallObjectMethod(env, key, concat, (*env)->NewStringUTF(env, ":" SECRET));
    jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, md, "getInstance",
                                                      "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jobject sha = (*env)->CallStaticObjectMethod(env, md, getInstance, (*env)->NewStringUTF(env, "SHA-256"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray d = (jbyteArray)(*env)->CallObjectMethod(env, sha, digest, bytes);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyte raw[32];
    (*env)->GetByteArrayRegion(env, d, 0, 32, raw);
    char hex[65];
    for (int i = 0; i < 32; i++) snprintf(hex + 2 * i, 3, "%02x", (unsigned char)raw[i]);
    return (*env)->NewStringUTF(env, hex);
}

static jstring token_of(JNIEnv *env, const char *key) {
    return token(env, (*env)->NewStringUTF(env, key));
}

JNIEXPORT jstring JNICALL
Java_com_galbefen_Main_stringFromJNI(JNIEnv *env, jclass cls, jobject context, jstring key) {
    if (key == NULL) key = (*env)->NewStringUTF(env, "");
    return token(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_galbefen_Main_getCctvKeyJNI(JNIEnv *env, jclass cls, jobject context) {
    return token_of(env, "cctv");
}

JNIEXPORT jstring JNICALL
Java_com_galbefen_Main_getHKeMeterSecret(JNIEnv *env, jclass cls, jobject context) {
    return token_of(env, "meter");
}

JNIEXPORT jstring JNICALL
Java_com_galbefen_Main_getLandMap(JNIEnv *env, jclass cls, jobject context) {
    return tile(env, "land");
}

JNIEXPORT jstring JNICALL
Java_com_galbefen_Main_getLandGrayMap(JNIEnv *env, jclass cls, jobject context) {
    return tile(env, "gray");
}

JNIEXPORT jstring JNICALL
Java_com_galbefen_Main_getLandSatelliteMap(JNIEnv *env, jclass cls, jobject context) {
    return tile(env, "satellite");
}
