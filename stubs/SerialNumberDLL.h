/* Stand-in for the vendor's licence module SerialNumberDLL.dll: the calls that its JNI wrapper,
   LicenseJNIWrapper.dll, makes. It never accepts a serial number. */
#ifndef SERIAL_NUMBER_DLL_H
#define SERIAL_NUMBER_DLL_H

const char *sn_version(void);
/* 24 characters of the serial-number Base32 alphabet from this machine's facts, and a 0. */
void sn_machine_code(char code[25]);
int sn_start(const char *serial_number);
int sn_register(void);
int sn_runtime(void);
long long sn_final_time(void);
int sn_end(void);

#endif
