/*
 * Stand-in for libiie.so (the ZMIA sound engine behind com.solrotra.common.IIEngineJni).
 * No engine here: every call succeeds (0) without doing anything, there is no sound
 * card (-1, so DevUtil skips its su/chmod), the version is empty, no tag is found in
 * any audio and no audio is made for a tag (empty arrays, never NULL, because
 * CSTMitter reads tagPCM.length).
 */
#include <jni.h>

#define OK_INT(name) \
    JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_##name(JNIEnv *env, jobject self) { return 0; }

OK_INT(ZMIAInit)
OK_INT(ZMIAExit)
OK_INT(ZMIASESRCreate)
OK_INT(ZMIASESRDestroy)
OK_INT(ZMIASESRStart)
OK_INT(ZMIASESRStop)
OK_INT(ZMIAFRCreate)
OK_INT(ZMIAFRDestroy)
OK_INT(ZMIAFRStop)
OK_INT(DOACreate)
OK_INT(DOADestroy)
OK_INT(DOAStart)
OK_INT(DOAStop)

JNIEXPORT jstring JNICALL Java_com_solrotra_common_IIEngineJni_GetZMIAVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_ZMIASESRRegist(JNIEnv *env, jobject self, jstring name,
                                                                          jbyteArray data)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_ZMIASESRWriteData(JNIEnv *env, jobject self, jbyteArray data)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_ZMIAFRRegist(JNIEnv *env, jobject self, jstring name,
                                                                        jint bufsize, jbyteArray jpeg, jint saveToLocal,
                                                                        jint flag)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_ZMIAFRWriteData(JNIEnv *env, jobject self, jint modeinput,
                                                                           jbyteArray bufimage, jint width, jint height)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_ZMIAFRStart(JNIEnv *env, jobject self, jint mode)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_ZMIAFRSetRequiredFaceMotion(JNIEnv *env, jobject self,
                                                                                       jint selection)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_DOASetParameter(JNIEnv *env, jobject self, jstring key,
                                                                           jstring value)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_DOAWriteAudio(JNIEnv *env, jobject self, jbyteArray data)
{
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_solrotra_common_IIEngineJni_GetIASTagString(JNIEnv *env, jobject self,
                                                                                 jbyteArray pcm)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_solrotra_common_IIEngineJni_GetIASPCMByString(JNIEnv *env, jobject self,
                                                                                   jbyteArray str, jint size)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_SetReceiverMode(JNIEnv *env, jobject self, jint mode)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_SetMitterMode(JNIEnv *env, jobject self, jint mode)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_GetSoundCardId(JNIEnv *env, jobject self)
{
    return -1;
}
