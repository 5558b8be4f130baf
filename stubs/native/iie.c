/*
 * Stand-in for libiie.so (the ZMIA sound engine behind com.solrotra.common.IIEngineJni).
 * The sound-tag calls are a small working replacement of our own (a plain tone code, not the
 * maker's): GetIASPCMByString turns a tag of 1..96 bytes into 16-bit mono PCM at 44100 Hz, one
 * 10 ms tone per 4 bits (16 tones, 3000..9000 Hz), framed by two marker tones (2200, 2600 Hz),
 * a length byte before the bytes and a sum byte after them. GetIASTagString keeps the samples it
 * is given across calls (the receiver hands them over in chunks of any size), finds a frame by
 * its markers and returns the tag's bytes once the whole frame has come and its sum holds (an
 * empty array until then); SetReceiverMode starts a fresh stream. The other calls are plain
 * stand-ins: they succeed (0) without doing anything, there is no sound card (-1, so DevUtil
 * skips its su/chmod) and the version is empty.
 */
#include <jni.h>
#include <string.h>

#define PI 3.14159265358979323846
#define RATE 44100
#define SYM 441 /* samples per tone: 10 ms, so every tone below has a whole number of cycles */
#define MARK1 2200.0
#define MARK2 2600.0
#define TONE(k) (3000.0 + 400.0 * (k))
#define MAXTAG 96
#define FRAME(len) ((2 + 2 + 2 * (len) + 2) * SYM)
#define BUFLEN (2 * FRAME(MAXTAG))

static short heard[BUFLEN]; /* samples not yet used up */
static int have;
static int odd = -1; /* a byte left over from the last chunk */

/* cos(x) for x > -PI, by its Taylor series (no libm needed) */
static double cosine(double x)
{
    double t = 1, s = 1;
    int n;
    while (x > PI)
        x -= 2 * PI;
    for (n = 1; n < 20; n++) {
        t *= -x * x / ((2 * n - 1) * (2 * n));
        s += t;
    }
    return s;
}

/* The share of the window's energy at frequency f (Goertzel): 1 for that tone alone, 0 for silence. */
static double share(const short *x, double f)
{
    double w = 2 * cosine(2 * PI * f / RATE), s1 = 0, s2 = 0, e = 0;
    int i;
    for (i = 0; i < SYM; i++) {
        double s = x[i] + w * s1 - s2;
        s2 = s1;
        s1 = s;
        e += (double) x[i] * x[i];
    }
    if (e < SYM * 100.0)
        return 0;
    return 2 * (s1 * s1 + s2 * s2 - w * s1 * s2) / (SYM * e);
}

/* The 4 bits the window's tone stands for, or -1 if no tone stands out. */
static int nibble(const short *x)
{
    int k, best = -1;
    double most = 0.4;
    for (k = 0; k < 16; k++) {
        double v = share(x, TONE(k));
        if (v > most) {
            most = v;
            best = k;
        }
    }
    return best;
}

static int byteAt(const short *x)
{
    int lo = nibble(x), hi = nibble(x + SYM);
    return lo < 0 || hi < 0 ? -1 : lo | hi << 4;
}

/* One tone as little-endian 16-bit samples. */
static void tone(unsigned char *out, double f)
{
    int i;
    for (i = 0; i < SYM; i++) {
        short v = (short) (12000 * cosine(2 * PI * f * i / RATE - PI / 2));
        out[2 * i] = v & 0xFF;
        out[2 * i + 1] = (v >> 8) & 0xFF;
    }
}

/* Looks for one whole frame in the samples held; puts its bytes into tag and drops what is used up. */
static int find(unsigned char *tag)
{
    int pos = 0, found = 0;
    while (pos + SYM <= have && !found) {
        int o, from, to, at = 0, len, i, sum, bad = 0;
        double best = 1.2;
        if (share(heard + pos, MARK1) < 0.5) {
            pos += SYM / 4;
            continue;
        }
        /* the first marker fills at least half of this window, so it ends within half a tone of the window's end */
        from = pos + SYM / 2 < SYM ? SYM : pos + SYM / 2;
        to = pos + SYM + SYM / 2;
        if (to + 3 * SYM > have)
            break;
        for (o = from; o <= to; o++) {
            double v = share(heard + o - SYM, MARK1) + share(heard + o, MARK2);
            if (v > best) {
                best = v;
                at = o + SYM;
            }
        }
        len = at ? byteAt(heard + at) : -1;
        if (len < 1 || len > MAXTAG) {
            pos += SYM / 4;
            continue;
        }
        if (at - 2 * SYM + FRAME(len) > have)
            break;
        sum = len;
        for (i = 0; i < len; i++) {
            int b = byteAt(heard + at + (2 + 2 * i) * SYM);
            tag[i] = (unsigned char) b;
            sum += b;
            bad |= b < 0;
        }
        if (!bad && byteAt(heard + at + (2 + 2 * len) * SYM) == (sum & 0xFF)) {
            found = len;
            pos = at - 2 * SYM + FRAME(len);
        } else {
            pos += SYM / 4;
        }
    }
    memmove(heard, heard + pos, (have - pos) * sizeof(short));
    have -= pos;
    return found;
}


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
    unsigned char tag[MAXTAG];
    jsize n = (*env)->GetArrayLength(env, pcm), i;
    jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
    int len;
    jbyteArray out;
    for (i = 0; i < n; i++) {
        if (odd < 0) {
            odd = b[i] & 0xFF;
            continue;
        }
        if (have == BUFLEN) { /* nothing held can still make a frame */
            memmove(heard, heard + BUFLEN / 2, BUFLEN / 2 * sizeof(short));
            have -= BUFLEN / 2;
        }
        heard[have++] = (short) (odd | b[i] << 8);
        odd = -1;
    }
    (*env)->ReleaseByteArrayElements(env, pcm, b, JNI_ABORT);
    len = find(tag);
    out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) tag);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_solrotra_common_IIEngineJni_GetIASPCMByString(JNIEnv *env, jobject self,
                                                                                   jbyteArray str, jint size)
{
    static unsigned char wave[2 * FRAME(MAXTAG)];
    unsigned char tag[MAXTAG];
    int len = size, i, sum, n = 0;
    jbyteArray out;
    if (len > (*env)->GetArrayLength(env, str))
        len = (*env)->GetArrayLength(env, str);
    if (len < 1 || len > MAXTAG)
        return (*env)->NewByteArray(env, 0);
    (*env)->GetByteArrayRegion(env, str, 0, len, (jbyte *) tag);
    tone(wave + n++ * 2 * SYM, MARK1);
    tone(wave + n++ * 2 * SYM, MARK2);
    sum = len;
    for (i = -1; i <= len; i++) {
        int b = i < 0 ? len : i < len ? tag[i] : sum & 0xFF;
        if (i >= 0 && i < len)
            sum += b;
        tone(wave + n++ * 2 * SYM, TONE(b & 15));
        tone(wave + n++ * 2 * SYM, TONE(b >> 4));
    }
    out = (*env)->NewByteArray(env, n * 2 * SYM);
    (*env)->SetByteArrayRegion(env, out, 0, n * 2 * SYM, (jbyte *) wave);
    return out;
}

JNIEXPORT jint JNICALL Java_com_solrotra_common_IIEngineJni_SetReceiverMode(JNIEnv *env, jobject self, jint mode)
{
    have = 0;
    odd = -1;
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
