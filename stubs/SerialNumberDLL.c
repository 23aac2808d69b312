/* Stand-in for the vendor's licence module SerialNumberDLL.dll (see SerialNumberDLL.h): it shows a
   version and this machine's code, and refuses every serial number. */
#include "SerialNumberDLL.h"
#include "machine.h"

/* The alphabet of com.dravilio.sn.Base32. */
static const char BASE32_TABLE[] = "ABCDEFGHIJKLMN9PQRSTUVWXYZ234578";

const char *sn_version(void)
{
	return "SerialNumberDLL stand-in 1.0 (accepts no serial number)";
}

void sn_machine_code(char code[25])
{
	/* a part that cannot be read counts as zero */
	unsigned char dev[8] = {0};
	unsigned int h = MACHINE_HASH_START;
	int i;

	machine_device(dev);
	for (i = 0; i < 24; i++) {
		h = machine_hash(&dev[i % 8], 1, h);
		code[i] = BASE32_TABLE[h >> 27];
	}
	code[24] = 0;
}

int sn_start(const char *serial_number)
{
	return 1;
}

/* No key, setting or file makes the stand-in accept a number. */
int sn_register(void)
{
	return 0;
}

int sn_runtime(void)
{
	return 0;
}

long long sn_final_time(void)
{
	return 0;
}

int sn_end(void)
{
	return 1;
}
