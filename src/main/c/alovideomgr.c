/*
 * alovideomgr: native side of the alortc video classes (AloRtcVideoFactory, AloRtcVideoFilter,
 * AloRtcSnapShot).
 *
 * A frame is YV12: a Y plane of width*height bytes, then a V and a U plane of
 * ((width+1)/2)*((height+1)/2) bytes each. Its RGBA buffer holds channels bytes a pixel (R, G, B,
 * then alpha). A filter turns the planes into the RGBA buffer, works there and writes the result
 * back into the planes, so both buffers hold the filtered picture afterwards.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* AloRtcVideoFilter.VIDEO_TYPE_* and AloRtcBlendMode */
enum { DEFAULT, GRAY, SEPIA, MOSAIC, DRAMA, MYSTERY, SUNSHINE, WINTER, HORROR, PEARLY, SKETCH,
       RAINBOW, GEORGIA };
enum { NORMAL, MULTIPLY, OVERLAY, HARDLIGHT };

typedef struct {
    jint filters;                /* filters made by this factory */
} Factory;

typedef struct {
    int type, width, height, fps, cell;
    unsigned char lut[3][256];   /* brightness, contrast and blend colour, per channel */
    unsigned char *layer;        /* RGB picture of width*height blended over the frame */
    int layer_mode;
} Filter;

#define FACTORY(h) ((Factory *)(intptr_t)(h))
#define FILTER(h) ((Filter *)(intptr_t)(h))

/* ---- pixels ---- */

/* 16.16 fixed point to 0..255 */
static int clamp8(int t)
{
    if (t < 0)
        return 0;
    t = (t + 32768) >> 16;
    return t > 255 ? 255 : t;
}

static int luma(const unsigned char *p)
{
    return clamp8(19595 * p[0] + 38470 * p[1] + 7471 * p[2]);
}

/* full-range BT.601 */
static void yv12_to_rgba(const unsigned char *yuv, unsigned char *rgba, int w, int h, int chan)
{
    int cw = (w + 1) / 2, chh = (h + 1) / 2, x, y;
    const unsigned char *vp = yuv + w * h, *up = vp + cw * chh;

    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            int l = yuv[y * w + x] << 16;
            int u = up[y / 2 * cw + x / 2] - 128, v = vp[y / 2 * cw + x / 2] - 128;
            unsigned char *o = rgba + (y * w + x) * chan;
            o[0] = clamp8(l + 91881 * v);
            o[1] = clamp8(l - 22554 * u - 46802 * v);
            o[2] = clamp8(l + 116130 * u);
            if (chan > 3)
                o[3] = 255;
        }
    }
}

/* each chroma sample is the mean of its (up to) 2x2 pixels */
static void rgba_to_yv12(const unsigned char *rgba, unsigned char *yuv, int w, int h, int chan)
{
    int cw = (w + 1) / 2, chh = (h + 1) / 2, x, y, cx, cy;
    unsigned char *vp = yuv + w * h, *up = vp + cw * chh;

    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++)
            yuv[y * w + x] = luma(rgba + (y * w + x) * chan);
    for (cy = 0; cy < chh; cy++) {
        for (cx = 0; cx < cw; cx++) {
            int u = 0, v = 0, n = 0;
            for (y = 2 * cy; y < 2 * cy + 2 && y < h; y++) {
                for (x = 2 * cx; x < 2 * cx + 2 && x < w; x++, n++) {
                    const unsigned char *p = rgba + (y * w + x) * chan;
                    u += -11058 * p[0] - 21710 * p[1] + 32768 * p[2];
                    v += 32768 * p[0] - 27439 * p[1] - 5329 * p[2];
                }
            }
            up[cy * cw + cx] = clamp8(u / n + (128 << 16));
            vp[cy * cw + cx] = clamp8(v / n + (128 << 16));
        }
    }
}

static int to8(float x)
{
    return x < 0 ? 0 : x > 255 ? 255 : (int)(x + 0.5f);
}

/* contrast 0 and brightness 0 keep the value; each is -1..1 */
static int brightness_contrast(int v, float brightness, float contrast)
{
    return to8((v - 128) * (1 + contrast) + 128 + brightness * 255);
}

/* upper: the blend colour or layer; under: the frame */
static int blend(int mode, int upper, int under)
{
    int key = mode == HARDLIGHT ? upper : under;

    switch (mode) {
    case MULTIPLY:
        return (upper * under + 127) / 255;
    case OVERLAY:
    case HARDLIGHT:
        return key < 128 ? (2 * upper * under + 127) / 255
                         : 255 - (2 * (255 - upper) * (255 - under) + 127) / 255;
    default:
        return upper;
    }
}

static void gray(unsigned char *px, int n, int chan)
{
    for (; n > 0; n--, px += chan)
        px[0] = px[1] = px[2] = luma(px);
}

/* each cell of cell x cell pixels takes its mean colour */
static void mosaic(unsigned char *px, int w, int h, int chan, int cell)
{
    int bx, by, x, y, c;

    if (cell < 1)
        cell = 1;
    for (by = 0; by < h; by += cell) {
        for (bx = 0; bx < w; bx += cell) {
            int sum[3] = { 0, 0, 0 }, n = 0;
            for (y = by; y < by + cell && y < h; y++)
                for (x = bx; x < bx + cell && x < w; x++, n++)
                    for (c = 0; c < 3; c++)
                        sum[c] += px[(y * w + x) * chan + c];
            for (y = by; y < by + cell && y < h; y++)
                for (x = bx; x < bx + cell && x < w; x++)
                    for (c = 0; c < 3; c++)
                        px[(y * w + x) * chan + c] = (sum[c] + n / 2) / n;
        }
    }
}

/* on a gray picture: white paper, dark where the value changes to the right or below */
static void sketch(unsigned char *px, int w, int h, int chan)
{
    int x, y;

    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            unsigned char *p = px + (y * w + x) * chan;
            int v = p[0];
            int right = x + 1 < w ? p[chan] : v, below = y + 1 < h ? p[w * chan] : v;
            int e = 255 - 2 * (abs(v - right) + abs(v - below));
            p[0] = p[1] = p[2] = e < 0 ? 0 : e;
        }
    }
}

/* one hue of a rainbow at pos 0..1535, in pastel (64..191) */
static void hue(int pos, unsigned char *p)
{
    int t = pos % 256, c[3];

    switch (pos / 256) {
    case 0: c[0] = 255; c[1] = t; c[2] = 0; break;
    case 1: c[0] = 255 - t; c[1] = 255; c[2] = 0; break;
    case 2: c[0] = 0; c[1] = 255; c[2] = t; break;
    case 3: c[0] = 0; c[1] = 255 - t; c[2] = 255; break;
    case 4: c[0] = t; c[1] = 0; c[2] = 255; break;
    default: c[0] = 255; c[1] = 0; c[2] = 255 - t; break;
    }
    p[0] = 64 + c[0] / 2;
    p[1] = 64 + c[1] / 2;
    p[2] = 64 + c[2] / 2;
}

/*
 * rainbow: the hues across the width, overlaid; mystery (violet) and horror (red): a colour that
 * darkens towards the corners, multiplied.
 */
static void make_layer(Filter *f)
{
    int w = f->width, h = f->height, x, y;
    unsigned char *p;

    free(f->layer);
    f->layer = p = malloc((size_t)w * h * 3);
    if (p == NULL)
        return;
    f->layer_mode = f->type == RAINBOW ? OVERLAY : MULTIPLY;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++, p += 3) {
            long long dx = 2 * x - w + 1, dy = 2 * y - h + 1;
            int v = 255 - (int)(170 * (dx * dx + dy * dy) / ((long long)w * w + (long long)h * h));
            if (f->type == RAINBOW) {
                hue((int)((long long)x * 1536 / w), p);
            } else if (f->type == MYSTERY) {
                p[0] = v * 160 / 255;
                p[1] = v * 130 / 255;
                p[2] = v;
            } else {
                p[0] = v;
                p[1] = v * 60 / 255;
                p[2] = v * 60 / 255;
            }
        }
    }
}

static void apply(Filter *f, unsigned char *px, int chan)
{
    int t = f->type, n = f->width * f->height, i, c;
    const unsigned char *layer = f->layer;

    if (t == GRAY || t == SEPIA || t == HORROR || t == SKETCH)
        gray(px, n, chan);
    if (t == MOSAIC) {
        mosaic(px, f->width, f->height, chan, f->cell);
    } else if (t == SKETCH) {
        sketch(px, f->width, f->height, chan);
    } else if (t != GRAY) {
        for (i = 0; i < n; i++, px += chan) {
            for (c = 0; c < 3; c++) {
                px[c] = f->lut[c][px[c]];
                if (layer != NULL)
                    px[c] = blend(f->layer_mode, layer[3 * i + c], px[c]);
            }
        }
    }
}

/* ---- buffers: byte[], direct ByteBuffer or heap ByteBuffer ---- */

typedef struct {
    jbyteArray array;
    jbyte *elements;
    unsigned char *p;
    jlong n;
} Bytes;

static int pin(JNIEnv *env, jobject o, Bytes *b)
{
    jclass cls;
    jint offset = 0;

    b->array = NULL;
    b->elements = NULL;
    if (o == NULL)
        return 0;
    if ((*env)->IsInstanceOf(env, o, (*env)->FindClass(env, "[B"))) {
        b->array = o;
    } else {
        b->p = (*env)->GetDirectBufferAddress(env, o);
        if (b->p != NULL) {
            b->n = (*env)->GetDirectBufferCapacity(env, o);
            return 1;
        }
        cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
        if (!(*env)->IsInstanceOf(env, o, cls))
            return 0;
        b->array = (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, cls, "array", "()[B"));
        if (b->array == NULL)
            return 0;
        offset = (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    }
    b->elements = (*env)->GetByteArrayElements(env, b->array, NULL);
    if (b->elements == NULL)
        return 0;
    b->p = (unsigned char *)b->elements + offset;
    b->n = (*env)->GetArrayLength(env, b->array) - offset;
    return 1;
}

static void unpin(JNIEnv *env, Bytes *b)
{
    if (b->elements != NULL)
        (*env)->ReleaseByteArrayElements(env, b->array, b->elements, 0);
    b->elements = NULL;
}

static long long yv12_size(int w, int h)
{
    return (long long)w * h + 2LL * ((w + 1) / 2) * ((h + 1) / 2);
}

/* ---- AloRtcVideoFactory ---- */

JNIEXPORT jlong JNICALL
Java_com_zalleria_alozh_alortc_AloRtcVideoFactory_nativeCreateAloRtcNativeVideoFactory(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Factory));
}

JNIEXPORT jboolean JNICALL
Java_com_zalleria_alozh_alortc_AloRtcVideoFactory_nativeFreeAloRtcNativeVideoFactory(JNIEnv *env, jclass cls, jlong handle)
{
    free(FACTORY(handle));
    return handle != 0;
}

/* An AloRtcDefaultVideoFilter bound to a new native filter; its handle is 0 without a factory. */
JNIEXPORT jobject JNICALL
Java_com_zalleria_alozh_alortc_AloRtcVideoFactory_nativeCreateAloRtcNativeVideo(JNIEnv *env, jobject thiz, jlong handle, jint type)
{
    jclass cls;
    jobject filter;
    Filter *f = NULL;

    if (type <= DEFAULT || type > GEORGIA)
        return NULL;
    cls = (*env)->FindClass(env, "com/zalleria/alozh/alortc/AloRtcDefaultVideoFilter");
    if (cls == NULL)
        return NULL;
    filter = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (filter == NULL)
        return NULL;
    if (handle != 0) {
        f = calloc(1, sizeof(Filter));
        if (f == NULL)
            return NULL;
        f->type = type;
        FACTORY(handle)->filters++;
    }
    (*env)->CallVoidMethod(env, filter, (*env)->GetMethodID(env, cls, "setAloRtcNativeVideo", "(J)V"),
                           (jlong)(intptr_t)f);
    return filter;
}

JNIEXPORT jboolean JNICALL
Java_com_zalleria_alozh_alortc_AloRtcVideoFactory_nativeFreeAloRtcNativeVideo(JNIEnv *env, jobject thiz, jlong handle)
{
    Filter *f = FILTER(handle);

    if (f == NULL)
        return JNI_FALSE;
    free(f->layer);
    free(f);
    return JNI_TRUE;
}

/* ---- AloRtcVideoFilter ---- */

/* reads the field of type sig ('I', 'S' or 'F'); 0 with NoSuchFieldError pending if absent */
static int get(JNIEnv *env, jobject o, const char *name, char sig, float *out)
{
    char s[2] = { sig, 0 };
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, s);

    if (id == NULL)
        return 0;
    if (sig == 'I')
        *out = (float)(*env)->GetIntField(env, o, id);
    else if (sig == 'S')
        *out = (*env)->GetShortField(env, o, id);
    else
        *out = (*env)->GetFloatField(env, o, id);
    return 1;
}

JNIEXPORT void JNICALL
Java_com_zalleria_alozh_alortc_AloRtcVideoFilter_nativeSetVideoArgs(JNIEnv *env, jobject thiz, jlong handle, jobject args)
{
    Filter *f = FILTER(handle);
    float w, h, fps, cell, br = 0, co = 0, rgb[3] = { 255, 255, 255 }, mode = MULTIPLY;
    int t, c, v, layered, basic;

    if (f == NULL || args == NULL)
        return;
    t = f->type;
    layered = t == MYSTERY || t == HORROR || t == RAINBOW;
    basic = t == SEPIA || t == DRAMA || t == SUNSHINE || t == WINTER || t == PEARLY || t == GEORGIA;
    if (!get(env, args, "width", 'I', &w) || !get(env, args, "height", 'I', &h)
            || !get(env, args, "fps", 'I', &fps))
        return;
    if (t == MOSAIC && !get(env, args, "cellSize", 'I', &cell))
        return;
    if ((layered || basic) && (!get(env, args, "brightness", 'F', &br)
            || !get(env, args, "contrast", 'F', &co)))
        return;
    if (basic && (!get(env, args, "blend_value_r", 'S', &rgb[0])
            || !get(env, args, "blend_value_g", 'S', &rgb[1])
            || !get(env, args, "blend_value_b", 'S', &rgb[2])
            || !get(env, args, "blend_mode", 'I', &mode)))
        return;

    f->width = w > 0 ? (int)w : 0;
    f->height = h > 0 ? (int)h : 0;
    f->fps = (int)fps;
    f->cell = t == MOSAIC ? (int)cell : 0;
    for (c = 0; c < 3; c++) {
        for (v = 0; v < 256; v++) {
            f->lut[c][v] = brightness_contrast(v, br, co);
            if (basic)
                f->lut[c][v] = blend((int)mode, to8(rgb[c]), f->lut[c][v]);
        }
    }
    if (layered && f->width > 0 && f->height > 0)
        make_layer(f);
}

JNIEXPORT jint JNICALL
Java_com_zalleria_alozh_alortc_AloRtcVideoFilter_nativeGetVideoType(JNIEnv *env, jobject thiz, jlong handle)
{
    return handle == 0 ? DEFAULT : FILTER(handle)->type;
}

/* data: the YV12 frame, filtered in place; rgba: its RGBA buffer, used to work in */
JNIEXPORT void JNICALL
Java_com_zalleria_alozh_alortc_AloRtcVideoFilter_nativeOnVideoFrame(JNIEnv *env, jobject thiz, jlong handle, jobject data, jobject rgba)
{
    Filter *f = FILTER(handle);
    Bytes yuv, out;
    int chan;

    if (f == NULL || f->width == 0 || f->height == 0)
        return;
    if (pin(env, data, &yuv) && pin(env, rgba, &out)) {
        chan = (int)(out.n / ((long long)f->width * f->height));
        if (yuv.n >= yv12_size(f->width, f->height) && chan >= 3) {
            yv12_to_rgba(yuv.p, out.p, f->width, f->height, chan);
            apply(f, out.p, chan);
            rgba_to_yv12(out.p, yuv.p, f->width, f->height, chan);
        }
        unpin(env, &out);
    }
    unpin(env, &yuv);
}

/* ---- AloRtcSnapShot ---- */

JNIEXPORT void JNICALL
Java_com_zalleria_alozh_alortc_AloRtcSnapShot_nativeConvertColorSpaceYv12ToRgba(JNIEnv *env, jclass cls,
        jobject yv12, jobject rgba, jint width, jint height, jint channel)
{
    Bytes in, out;

    if (width <= 0 || height <= 0 || channel < 3)
        return;
    if (pin(env, yv12, &in) && pin(env, rgba, &out)) {
        if (in.n >= yv12_size(width, height) && out.n >= (long long)width * height * channel)
            yv12_to_rgba(in.p, out.p, width, height, channel);
        unpin(env, &out);
    }
    unpin(env, &in);
}
