/*
 * libencode, libencode2 and libqkad: the native side of com.pelneren.encrypt.XXTEANative and
 * com.pelneren.qkad.base.crypt.XXTEANative, the cipher of the data the app stores and sends.
 * The build compiles this file under each of the three names, so whichever of them a class has
 * loaded holds every function; all use the one key below, so what one enciphers another reads.
 *
 * encrypt(byte[]) enciphers with XXTEA (Corrected Block TEA) under the library's own 128-bit key.
 * The plain data is framed first: a 4-byte little-endian length, the data, then zero bytes up to
 * a whole number of 32-bit words, at least two (XXTEA's smallest block), so any length, 0 too,
 * comes back whole. decrypt(byte[]) undoes that and gives null for anything whose frame does not
 * hold (cipher text made under another key, cut or damaged data); null in gives null out.
 * decrypt(String) reads Base64 text (as UtilsCrypt writes it), deciphers it the same way and
 * gives the UTF-8 text, or null.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define DELTA 0x9e3779b9u
#define MX (((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4)) ^ ((sum ^ y) + (KEY[(p & 3) ^ e] ^ z)))

static const uint32_t KEY[4] = {0x5163a2d7u, 0x8e04b91fu, 0x2dc7f365u, 0xb0e9148au};

/* Enciphers n words in place, n >= 2. */
static void encipher(uint32_t *v, size_t n)
{
    uint32_t y, z = v[n - 1], sum = 0;
    unsigned rounds = 6 + 52 / n, e;
    size_t p;
    while (rounds-- > 0) {
        sum += DELTA;
        e = (sum >> 2) & 3;
        for (p = 0; p < n - 1; p++) {
            y = v[p + 1];
            z = v[p] += MX;
        }
        y = v[0];
        z = v[n - 1] += MX;
    }
}

/* Deciphers n words in place, n >= 2. */
static void decipher(uint32_t *v, size_t n)
{
    unsigned rounds = 6 + 52 / n, e;
    uint32_t y = v[0], z, sum = rounds * DELTA;
    size_t p;
    while (rounds-- > 0) {
        e = (sum >> 2) & 3;
        for (p = n - 1; p > 0; p--) {
            z = v[p - 1];
            y = v[p] -= MX;
        }
        z = v[n - 1];
        y = v[0] -= MX;
        sum -= DELTA;
    }
}

static uint32_t getWord(const unsigned char *b)
{
    return (uint32_t) b[0] | (uint32_t) b[1] << 8 | (uint32_t) b[2] << 16 | (uint32_t) b[3] << 24;
}

static void putWord(unsigned char *b, uint32_t w)
{
    b[0] = (unsigned char) w;
    b[1] = (unsigned char) (w >> 8);
    b[2] = (unsigned char) (w >> 16);
    b[3] = (unsigned char) (w >> 24);
}

/* The framed size of len bytes of plain data: length word, data, padding, at least 8 bytes. */
static size_t frameSize(size_t len)
{
    size_t size = (4 + len + 3) / 4 * 4;
    return size < 8 ? 8 : size;
}

/* Runs the cipher over size bytes (a multiple of 4) in place, keeping the byte order fixed. */
static int runCipher(unsigned char *bytes, size_t size, int forward)
{
    size_t n = size / 4;
    uint32_t *v = malloc(n * sizeof(uint32_t));
    if (v == NULL) return 0;
    for (size_t i = 0; i < n; i++) v[i] = getWord(bytes + 4 * i);
    if (forward) encipher(v, n); else decipher(v, n);
    for (size_t i = 0; i < n; i++) putWord(bytes + 4 * i, v[i]);
    free(v);
    return 1;
}

/*
 * Deciphers size bytes of cipher text in place; on success *len is the plain data's length
 * (it starts at bytes + 4). Fails on a size that no frame has or a frame that does not hold.
 */
static int openFrame(unsigned char *bytes, size_t size, size_t *len)
{
    if (size < 8 || size % 4 != 0 || !runCipher(bytes, size, 0)) return 0;
    size_t l = getWord(bytes);
    if (l > size - 4 || frameSize(l) != size) return 0;
    for (size_t i = 4 + l; i < size; i++) {
        if (bytes[i] != 0) return 0;
    }
    *len = l;
    return 1;
}

static jbyteArray toArray(JNIEnv *env, const unsigned char *bytes, size_t len)
{
    jbyteArray out = (*env)->NewByteArray(env, (jsize) len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) bytes);
    return out;
}

/* A new zero-filled buffer of size bytes holding the len bytes of a Java array from offset on. */
static unsigned char *fromArray(JNIEnv *env, jbyteArray data, jsize len, size_t size, size_t offset)
{
    unsigned char *bytes = calloc(size, 1);
    if (bytes != NULL) (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) (bytes + offset));
    return bytes;
}

static jbyteArray encryptArray(JNIEnv *env, jbyteArray data)
{
    if (data == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, data);
    size_t size = frameSize((size_t) len);
    if (size > 0x7fffffff) return NULL;
    unsigned char *bytes = fromArray(env, data, len, size, 4);
    if (bytes == NULL) return NULL;
    putWord(bytes, (uint32_t) len);
    jbyteArray out = runCipher(bytes, size, 1) ? toArray(env, bytes, size) : NULL;
    free(bytes);
    return out;
}

static jbyteArray decryptArray(JNIEnv *env, jbyteArray data)
{
    if (data == NULL) return NULL;
    jsize size = (*env)->GetArrayLength(env, data);
    unsigned char *bytes = fromArray(env, data, size, size > 0 ? (size_t) size : 1, 0);
    if (bytes == NULL) return NULL;
    size_t len;
    jbyteArray out = openFrame(bytes, (size_t) size, &len) ? toArray(env, bytes + 4, len) : NULL;
    free(bytes);
    return out;
}

/* The value of one Base64 character, -1 for any other. */
static int base64Value(jchar c)
{
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+') return 62;
    if (c == '/') return 63;
    return -1;
}

/* Decodes Base64 text (padding and line breaks allowed) into out; the length, or -1. */
static long base64Decode(const jchar *text, jsize count, unsigned char *out)
{
    long len = 0;
    uint32_t acc = 0;
    int bits = 0, ended = 0;
    for (jsize i = 0; i < count; i++) {
        jchar c = text[i];
        if (c == '\r' || c == '\n') continue;
        if (c == '=') { ended = 1; continue; }
        int v = base64Value(c);
        if (v < 0 || ended) return -1;
        acc = acc << 6 | (uint32_t) v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[len++] = (unsigned char) (acc >> bits);
        }
    }
    return len;
}

static jstring decryptString(JNIEnv *env, jstring data)
{
    if (data == NULL) return NULL;
    jsize count = (*env)->GetStringLength(env, data);
    const jchar *text = (*env)->GetStringChars(env, data, NULL);
    if (text == NULL) return NULL;
    unsigned char *bytes = malloc((size_t) count * 3 / 4 + 1);
    long size = bytes == NULL ? -1 : base64Decode(text, count, bytes);
    (*env)->ReleaseStringChars(env, data, text);
    size_t len;
    jstring out = NULL;
    if (size >= 0 && openFrame(bytes, (size_t) size, &len)) {
        jbyteArray plain = toArray(env, bytes + 4, len);
        jclass stringClass = (*env)->FindClass(env, "java/lang/String");
        jmethodID init = stringClass == NULL ? NULL
                : (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
        jstring charset = (*env)->NewStringUTF(env, "UTF-8");
        if (plain != NULL && init != NULL && charset != NULL) {
            out = (jstring) (*env)->NewObject(env, stringClass, init, plain, charset);
        }
    }
    free(bytes);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_pelneren_encrypt_XXTEANative_encrypt(JNIEnv *env, jclass cls, jbyteArray data)
{
    return encryptArray(env, data);
}

JNIEXPORT jbyteArray JNICALL
Java_com_pelneren_encrypt_XXTEANative_decrypt(JNIEnv *env, jclass cls, jbyteArray data)
{
    return decryptArray(env, data);
}

JNIEXPORT jbyteArray JNICALL
Java_com_pelneren_qkad_base_crypt_XXTEANative_encrypt(JNIEnv *env, jclass cls, jbyteArray data)
{
    return encryptArray(env, data);
}

/* decrypt is overloaded in this class, so its two functions carry their argument types. */
JNIEXPORT jbyteArray JNICALL
Java_com_pelneren_qkad_base_crypt_XXTEANative_decrypt___3B(JNIEnv *env, jclass cls, jbyteArray data)
{
    return decryptArray(env, data);
}

JNIEXPORT jstring JNICALL
Java_com_pelneren_qkad_base_crypt_XXTEANative_decrypt__Ljava_lang_String_2(JNIEnv *env, jclass cls,
                                                                         jstring data)
{
    return decryptString(env, data);
}
