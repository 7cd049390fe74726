/* Stand-in for the built-in printer's native library libupos_jni.so (com.landetia.sdk.UposNative).
 * open() opens the file named by the environment variable UPOS_PRINTER_FILE (else
 * /tmp/upos_printer.out) for appending; every command or text sent while open is appended there
 * and flushed: byte commands as they are, text converted to GBK and ended with a line feed (each
 * string is one printed line), bitmaps as GS v 0. The printer always reports ready with paper
 * and a normal temperature.
 * Calls return 0, or -1 when the printer is not open. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <iconv.h>

static FILE *out;

static jint put(const void *data, size_t len) {
	if (!out) return -1;
	fwrite(data, 1, len, out);
	fflush(out);
	return 0;
}

static jint put_bytes(JNIEnv *env, jbyteArray data) {
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	jint r = put(b, len);
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	return r;
}

static jint put_text(JNIEnv *env, jstring str) {
	if (!out) return -1;
	if (str) {
		const char *utf = (*env)->GetStringUTFChars(env, str, NULL);
		size_t inlen = strlen(utf), outlen = inlen * 2 + 1;
		char *gbk = malloc(outlen), *in = (char *) utf, *o = gbk;
		iconv_t cd = iconv_open("GBK", "UTF-8");
		if (cd == (iconv_t) -1 || iconv(cd, &in, &inlen, &o, &outlen) == (size_t) -1) put(utf, strlen(utf));
		else put(gbk, o - gbk);
		if (cd != (iconv_t) -1) iconv_close(cd);
		free(gbk);
		(*env)->ReleaseStringUTFChars(env, str, utf);
	}
	return put("\n", 1);
}

static jint open_printer(void) {
	const char *path = getenv("UPOS_PRINTER_FILE");
	if (!out) out = fopen(path && *path ? path : "/tmp/upos_printer.out", "ab");
	return out ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1open__(JNIEnv *env, jclass c) {
	return open_printer();
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1open__Ljava_lang_String_2(JNIEnv *env, jclass c, jstring uri) {
	return open_printer();
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1Escposcmd(JNIEnv *env, jclass c, jbyteArray data) {
	return put_bytes(env, data);
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1sendCmd(JNIEnv *env, jclass c, jbyteArray data) {
	return put_bytes(env, data);
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1Escpos_1stringcmd(JNIEnv *env, jclass c, jstring str) {
	return put_text(env, str);
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1sendContent(JNIEnv *env, jclass c, jstring str) {
	return put_text(env, str);
}

/* Fills the status bytes with 0x12 (ESC/POS real-time status: online, cover closed, paper present, no error). */
JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1getprinterstatus(JNIEnv *env, jclass c, jbyteArray buf) {
	jsize len = (*env)->GetArrayLength(env, buf);
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	memset(b, 0x12, len);
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	return out ? 0 : -1;
}

/* 0: paper present */
JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1getPaperStatus(JNIEnv *env, jclass c) {
	return out ? 0 : -1;
}

/* 0: print head temperature normal */
JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1getTempStatus(JNIEnv *env, jclass c) {
	return out ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1sendBitmap(JNIEnv *env, jclass c, jint widthInByte, jint width, jint height, jbyteArray data) {
	unsigned char head[8] = {0x1d, 0x76, 0x30, 0, widthInByte & 0xff, widthInByte >> 8 & 0xff, height & 0xff, height >> 8 & 0xff};
	if (put(head, 8)) return -1;
	return put_bytes(env, data);
}

JNIEXPORT jint JNICALL Java_com_landetia_sdk_UposNative_native_1ESCPrinter_1close(JNIEnv *env, jclass c) {
	if (!out) return -1;
	fclose(out);
	out = NULL;
	return 0;
}
