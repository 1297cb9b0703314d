/*
 * libimageblur: the native side of com.pelneren.base.utils.ImageBlur.
 *
 * gaussBlur(int[] pixels, int w, int h, int radius) blurs a w x h image of ARGB ints in place
 * with a Gaussian kernel that reaches radius pixels to each side (sigma = radius / 2), first
 * along the rows, then along the columns. Each channel, alpha included, is blurred on its own;
 * pixels beyond the edges repeat the edge pixel. A radius below 1 leaves the image unchanged.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

/* One pass over count lines of len pixels: line i starts at i * lineStep, pixels are step apart. */
static void blurPass(jint *src, jint *dst, int len, int count, int step, int lineStep,
                     const float *kernel, int radius)
{
    for (int line = 0; line < count; line++) {
        jint *in = src + (long) line * lineStep;
        jint *out = dst + (long) line * lineStep;
        for (int i = 0; i < len; i++) {
            float sum[4] = {0, 0, 0, 0};
            for (int k = -radius; k <= radius; k++) {
                int j = i + k;
                if (j < 0) j = 0;
                if (j >= len) j = len - 1;
                unsigned int p = (unsigned int) in[(long) j * step];
                float wgt = kernel[k + radius];
                sum[0] += wgt * ((p >> 24) & 0xff);
                sum[1] += wgt * ((p >> 16) & 0xff);
                sum[2] += wgt * ((p >> 8) & 0xff);
                sum[3] += wgt * (p & 0xff);
            }
            unsigned int result = 0;
            for (int c = 0; c < 4; c++) {
                int v = (int) (sum[c] + 0.5f);
                if (v > 255) v = 255;
                if (v < 0) v = 0;
                result = (result << 8) | (unsigned int) v;
            }
            out[(long) i * step] = (jint) result;
        }
    }
}

JNIEXPORT void JNICALL
Java_com_pelneren_base_utils_ImageBlur_gaussBlur(JNIEnv *env, jclass clazz, jintArray pixels,
                                                  jint w, jint h, jint radius)
{
    (void) clazz;
    if (pixels == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "pixels");
        return;
    }
    if (w <= 0 || h <= 0 || radius < 1) {
        return;
    }
    if ((*env)->GetArrayLength(env, pixels) < (jlong) w * h) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"),
                         "pixels holds fewer than w * h values");
        return;
    }

    float *kernel = malloc(sizeof(float) * (2 * (size_t) radius + 1));
    jint *tmp = malloc(sizeof(jint) * (size_t) w * h);
    jint *data = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (kernel == NULL || tmp == NULL || data == NULL) {
        free(kernel);
        free(tmp);
        if (data != NULL) (*env)->ReleaseIntArrayElements(env, pixels, data, JNI_ABORT);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "gaussBlur");
        return;
    }

    float sigma = radius / 2.0f;
    float total = 0;
    for (int k = -radius; k <= radius; k++) {
        kernel[k + radius] = expf(-(k * k) / (2 * sigma * sigma));
        total += kernel[k + radius];
    }
    for (int k = 0; k <= 2 * radius; k++) {
        kernel[k] /= total;
    }

    blurPass(data, tmp, w, h, 1, w, kernel, radius);  /* rows */
    blurPass(tmp, data, h, w, w, 1, kernel, radius);  /* columns */

    (*env)->ReleaseIntArrayElements(env, pixels, data, 0);
    free(tmp);
    free(kernel);
}
