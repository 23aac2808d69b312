/* Stand-in for the vendor's LicenseJNIWrapper.dll: the JNI calls of
   com.dravilio.license.jni.JniLicenseHandler, handed on to the SerialNumberDLL.dll stand-in. */
#include <jni.h>

#include "SerialNumberDLL.h"

JNIEXPORT jstring JNICALL Java_com_dravilio_license_jni_JniLicenseHandler_getVerityVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, sn_version());
}

JNIEXPORT jstring JNICALL Java_com_dravilio_license_jni_JniLicenseHandler_generateMachineCode(JNIEnv *env, jobject self)
{
	char code[25];

	sn_machine_code(code);
	return (*env)->NewStringUTF(env, code);
}

JNIEXPORT jboolean JNICALL Java_com_dravilio_license_jni_JniLicenseHandler_verifySerialNumberStart(JNIEnv *env, jobject self, jstring serialNumber)
{
	const char *sn = (*env)->GetStringUTFChars(env, serialNumber, NULL);
	jboolean ok = sn_start(sn) ? JNI_TRUE : JNI_FALSE;

	(*env)->ReleaseStringUTFChars(env, serialNumber, sn);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_dravilio_license_jni_JniLicenseHandler_verifyRegisterSerialNumber(JNIEnv *env, jobject self)
{
	return sn_register() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dravilio_license_jni_JniLicenseHandler_verifyRuntimeSerialNumber(JNIEnv *env, jobject self)
{
	return sn_runtime() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_dravilio_license_jni_JniLicenseHandler_verifyGetFinalTime(JNIEnv *env, jobject self)
{
	return sn_final_time();
}

JNIEXPORT jboolean JNICALL Java_com_dravilio_license_jni_JniLicenseHandler_VerifySerialNumberEnd(JNIEnv *env, jobject self)
{
	return sn_end() ? JNI_TRUE : JNI_FALSE;
}
