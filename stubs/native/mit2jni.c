/*
 * Stand-in for libmit2jni.so (the Mit2/Masaka sound-watermark engine behind
 * com.priberio.mit2jni.Mit2JNI). No engine here: no licence handle (0), empty
 * head/type strings, and nothing is ever decoded from or encoded into a wave
 * (NULL, which the callers treat as "no data").
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_priberio_mit2jni_Mit2JNI_haha(JNIEnv *env, jobject self, jbyteArray licStream)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_priberio_mit2jni_Mit2JNI_getHead(JNIEnv *env, jobject self, jlong handle)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_priberio_mit2jni_Mit2JNI_getRtype(JNIEnv *env, jobject self, jlong handle)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_priberio_mit2jni_Mit2JNI_waveToData(JNIEnv *env, jobject self, jlong handle,
                                                                     jshortArray wave, jbyteArray waterMark)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_priberio_mit2jni_Mit2JNI_waveToData2(JNIEnv *env, jobject self, jlong handle,
                                                                      jdoubleArray wave, jbyteArray waterMark)
{
    return NULL;
}

JNIEXPORT jshortArray JNICALL Java_com_priberio_mit2jni_Mit2JNI_MasakaDataToWave(JNIEnv *env, jobject self, jlong handle,
                                                                               jbyteArray data)
{
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_priberio_mit2jni_Mit2JNI_MasakaWaveToData(JNIEnv *env, jobject self, jlong handle,
                                                                              jshortArray wave)
{
    return NULL;
}
