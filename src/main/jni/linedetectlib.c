/*
 * linedetectlib: line detection on a test-strip picture, for
 * com.zalrelix.common.testboard.LineDetectProvider.
 *
 * testline(xl, xr, yt, yb, bmpPath, lineId, rotated, darkboard, halfheight) reads the picture (the
 * box's snapshot format: an uncompressed BMP of 8, 24 or 32 bits), takes the darkness profile
 * across the check area [xl, xr) x [yt, yb) (one value per row: 255 - the row's mean grey; per
 * column when rotated is 1, the lines then running down the picture), fits the strip's background
 * as a straight line a * i + b over the rows outside the line, and measures the line above it:
 *   peak          row of the largest darkness above the background,
 *   top, bottom   the rows where the line starts and ends around the peak,
 *   areaAll       darkness above the background summed over top..bottom (rows x grey levels),
 *   areaMax       the same over peak - halfheight .. peak + halfheight,
 *   areaAllW, areaMaxW   the same sums over every pixel of the rows (areaAll/areaMax x width),
 *   areaAllR      the raw darkness over top..bottom, background not taken away,
 *   delta         the peak's height above the background,
 *   cv            coefficient of variation (%) of the darkness along the peak row.
 * top, peak and bottom are offsets inside the check area. A picture that can't be read, an empty
 * check area or an area darker on average than darkboard (grey 0-255: the box's dark inside, not a
 * strip) gives a result of zeros. No field is ever NaN or infinite. lineId only names the line.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	int w, h;
	unsigned char *grey; /* w * h, top row first */
} Image;

typedef struct {
	int top, peak, bottom;
	double a, b, areaMax, areaAll, areaMaxW, areaAllW, areaAllR, delta, cv;
} Result;

static unsigned int le(const unsigned char *p, int n) {
	unsigned int v = 0;
	for (int i = n - 1; i >= 0; i--) v = (v << 8) | p[i];
	return v;
}

/* Reads an uncompressed BMP (8-bit with palette, 24 or 32-bit) as grey levels. 0 on success. */
static int read_bmp(const char *path, Image *img) {
	FILE *f = fopen(path, "rb");
	if (f == NULL) return -1;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fseek(f, 0, SEEK_SET);
	if (size < 54) { fclose(f); return -1; }
	unsigned char *buf = malloc((size_t) size);
	if (buf == NULL || fread(buf, 1, (size_t) size, f) != (size_t) size) { free(buf); fclose(f); return -1; }
	fclose(f);

	int rc = -1;
	unsigned int offset = le(buf + 10, 4), header = le(buf + 14, 4);
	int w = (int) le(buf + 18, 4), h = (int) le(buf + 22, 4);
	int bpp = (int) le(buf + 28, 2), compression = (int) le(buf + 30, 4);
	int topdown = h < 0;
	if (topdown) h = -h;
	if (buf[0] == 'B' && buf[1] == 'M' && header >= 40 && w > 0 && h > 0 && w <= 8192 && h <= 8192
			&& (bpp == 8 || bpp == 24 || bpp == 32) && (compression == 0 || (compression == 3 && bpp == 32))) {
		long stride = ((long) w * bpp / 8 + 3) / 4 * 4;
		long colors = le(buf + 46, 4) == 0 ? 256 : (long) le(buf + 46, 4);
		const unsigned char *palette = buf + 14 + header;
		if ((long) offset + stride * h <= size && (bpp != 8 || palette + 4 * colors <= buf + offset)) {
			img->w = w;
			img->h = h;
			img->grey = malloc((size_t) w * h);
			if (img->grey != NULL) {
				for (int y = 0; y < h; y++) {
					const unsigned char *row = buf + offset + stride * (topdown ? y : h - 1 - y);
					for (int x = 0; x < w; x++) {
						const unsigned char *p = bpp == 8 ? palette + 4 * (row[x] < colors ? row[x] : 0) : row + x * (bpp / 8);
						/* stored blue, green, red */
						img->grey[(long) y * w + x] = (unsigned char) ((p[2] * 299 + p[1] * 587 + p[0] * 114) / 1000);
					}
				}
				rc = 0;
			}
		}
	}
	free(buf);
	return rc;
}

static double or_zero(double v) {
	return isfinite(v) ? v : 0.0;
}

/* Straight-line least-squares fit of prof[i] over the rows where use[i] is set. */
static void fit(const double *prof, const char *use, int n, double *a, double *b) {
	double s = 0, si = 0, sii = 0, sv = 0, siv = 0;
	for (int i = 0; i < n; i++) {
		if (!use[i]) continue;
		s += 1; si += i; sii += (double) i * i; sv += prof[i]; siv += i * prof[i];
	}
	double d = s * sii - si * si;
	if (s == 0) { *a = 0; *b = 0; }
	else if (d == 0) { *a = 0; *b = sv / s; }
	else { *a = (s * siv - si * sv) / d; *b = (sv - *a * si) / s; }
}

/* Fits the background over the rows in use, leaves each row's residual in resid; returns their spread. */
static double background(const double *prof, const char *use, int n, double *a, double *b, double *resid) {
	double ss = 0;
	int cnt = 0;
	fit(prof, use, n, a, b);
	for (int i = 0; i < n; i++) {
		resid[i] = prof[i] - (*a * i + *b);
		if (use[i]) { ss += resid[i] * resid[i]; cnt++; }
	}
	return cnt > 0 ? sqrt(ss / cnt) : 0;
}

static void detect(const Image *img, int xl, int xr, int yt, int yb, int rotated, int darkboard,
		int halfheight, Result *r) {
	memset(r, 0, sizeof *r);
	if (xl < 0) xl = 0;
	if (yt < 0) yt = 0;
	if (xr > img->w) xr = img->w;
	if (yb > img->h) yb = img->h;
	if (xr <= xl || yb <= yt) return;

	/* n profile positions, each the mean over m pixels across the line */
	int n = rotated ? xr - xl : yb - yt, m = rotated ? yb - yt : xr - xl;
	double *prof = calloc((size_t) n, sizeof(double)), *resid = calloc((size_t) n, sizeof(double));
	char *use = malloc((size_t) n);
	if (prof == NULL || resid == NULL || use == NULL) { free(prof); free(resid); free(use); return; }

	double total = 0;
	for (int i = 0; i < n; i++) {
		double sum = 0;
		for (int j = 0; j < m; j++) {
			int x = rotated ? xl + i : xl + j, y = rotated ? yt + j : yt + i;
			sum += img->grey[(long) y * img->w + x];
		}
		total += sum;
		prof[i] = 255.0 - sum / m;
	}
	if (total / ((double) n * m) < darkboard) { free(prof); free(resid); free(use); return; }

	/* background: fit over every row, then again without the rows well above the fit */
	memset(use, 1, (size_t) n);
	double a = 0, b = 0, sigma = 0;
	for (int pass = 0; pass < 3; pass++) {
		sigma = background(prof, use, n, &a, &b, resid);
		int kept = 0;
		for (int i = 0; i < n; i++) kept += (use[i] = resid[i] <= 2 * sigma + 1);
		if (kept < 2) memset(use, 1, (size_t) n);
	}
	sigma = background(prof, use, n, &a, &b, resid);

	int peak = 0;
	for (int i = 1; i < n; i++) if (resid[i] > resid[peak]) peak = i;

	/* the line runs on from the peak while it stands out of the background's noise */
	double edge = 3 * sigma + 1;
	if (edge < 0.1 * resid[peak]) edge = 0.1 * resid[peak];
	int top = peak, bottom = peak;
	if (resid[peak] > edge) {
		while (top > 0 && resid[top - 1] > edge) top--;
		while (bottom < n - 1 && resid[bottom + 1] > edge) bottom++;
	}

	r->top = top;
	r->peak = peak;
	r->bottom = bottom;
	r->a = or_zero(a);
	r->b = or_zero(b);
	r->delta = or_zero(resid[peak] > 0 ? resid[peak] : 0);
	for (int i = top; i <= bottom; i++) {
		if (resid[i] > 0) r->areaAll += resid[i];
		r->areaAllR += prof[i];
	}
	int lo = peak - halfheight < 0 ? 0 : peak - halfheight, hi = peak + halfheight > n - 1 ? n - 1 : peak + halfheight;
	for (int i = lo; i <= hi; i++) if (resid[i] > 0) r->areaMax += resid[i];
	r->areaAll = or_zero(r->areaAll);
	r->areaMax = or_zero(r->areaMax);
	r->areaAllR = or_zero(r->areaAllR);
	r->areaAllW = or_zero(r->areaAll * m);
	r->areaMaxW = or_zero(r->areaMax * m);

	double s = 0, s2 = 0;
	for (int j = 0; j < m; j++) {
		int x = rotated ? xl + peak : xl + j, y = rotated ? yt + j : yt + peak;
		double d = 255.0 - img->grey[(long) y * img->w + x];
		s += d;
		s2 += d * d;
	}
	double mean = s / m, var = s2 / m - mean * mean;
	r->cv = mean > 0 ? or_zero(100.0 * sqrt(var > 0 ? var : 0) / mean) : 0;

	free(prof);
	free(resid);
	free(use);
}

JNIEXPORT jstring JNICALL Java_com_zalrelix_common_testboard_LineDetectProvider_stringFromJNI(
		JNIEnv *env, jobject self, jint value) {
	char text[64];
	snprintf(text, sizeof text, "linedetectlib 1.0: %d", (int) value);
	return (*env)->NewStringUTF(env, text);
}

static void set_int(JNIEnv *env, jclass cls, jobject obj, const char *name, int v) {
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), v);
}

static void set_double(JNIEnv *env, jclass cls, jobject obj, const char *name, double v) {
	(*env)->SetDoubleField(env, obj, (*env)->GetFieldID(env, cls, name, "D"), v);
}

JNIEXPORT jobject JNICALL Java_com_zalrelix_common_testboard_LineDetectProvider_testline(
		JNIEnv *env, jobject self, jint xl, jint xr, jint yt, jint yb, jstring bmpPath,
		jint lineId, jint rotated, jint darkboard, jint halfheight) {
	Result r;
	memset(&r, 0, sizeof r);
	const char *path = bmpPath == NULL ? NULL : (*env)->GetStringUTFChars(env, bmpPath, NULL);
	Image img = {0, 0, NULL};
	if (path != NULL && read_bmp(path, &img) == 0) {
		detect(&img, xl, xr, yt, yb, rotated, darkboard, halfheight < 0 ? 0 : halfheight, &r);
	}
	free(img.grey);
	if (path != NULL) (*env)->ReleaseStringUTFChars(env, bmpPath, path);

	jclass cls = (*env)->FindClass(env, "com/zalrelix/common/testboard/_TestResult");
	if (cls == NULL) return NULL;
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	if (obj == NULL) return NULL;
	set_int(env, cls, obj, "top", r.top);
	set_int(env, cls, obj, "peak", r.peak);
	set_int(env, cls, obj, "bottom", r.bottom);
	set_double(env, cls, obj, "a", r.a);
	set_double(env, cls, obj, "b", r.b);
	set_double(env, cls, obj, "areaMax", r.areaMax);
	set_double(env, cls, obj, "areaAll", r.areaAll);
	set_double(env, cls, obj, "areaMaxW", r.areaMaxW);
	set_double(env, cls, obj, "areaAllW", r.areaAllW);
	set_double(env, cls, obj, "areaAllR", r.areaAllR);
	set_double(env, cls, obj, "delta", r.delta);
	set_double(env, cls, obj, "cv", r.cv);
	return obj;
}
