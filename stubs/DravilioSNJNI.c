/* Stand-in for the vendor's device library DravilioSNJNI.dll, loaded by com.dravilio.sn.JNICall:
   the device data are facts of this machine (machine.c), not the vendor's hardware probe. */
#include <jni.h>
#include <stdio.h>

#include "machine.h"

/* The binary debug log: while a path is set, each getDeviceInfo appends the bytes it gathered. */
static char debug_file[4096];

JNIEXPORT jint JNICALL Java_com_dravilio_sn_JNICall_getDeviceInfo(JNIEnv *env, jobject self, jbyteArray mc)
{
	unsigned char dev[8] = {0};
	int err = machine_device(dev);
	FILE *log;

	(*env)->SetByteArrayRegion(env, mc, 0, sizeof dev, (const jbyte *)dev);
	if (debug_file[0] && (log = fopen(debug_file, "ab")) != NULL) {
		fwrite(dev, 1, sizeof dev, log);
		fclose(log);
	}
	return err;
}

JNIEXPORT void JNICALL Java_com_dravilio_sn_JNICall_setDebugFileName(JNIEnv *env, jobject self, jstring path)
{
	const char *p;

	debug_file[0] = 0;
	if (path == NULL)
		return;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(debug_file, sizeof debug_file, "%s", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
}
