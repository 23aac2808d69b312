/* Stand-in code shared by the stand-ins of DravilioSNJNI.dll and SerialNumberDLL.dll: the facts of
   this machine that take the place of the vendor's hardware probing. */
#ifndef MACHINE_H
#define MACHINE_H

#include <stddef.h>

/* FNV-1a hash of n bytes, continuing from h (start with MACHINE_HASH_START). */
#define MACHINE_HASH_START 2166136261u
unsigned int machine_hash(const void *data, size_t n, unsigned int h);

/* Fills dev with two bytes for each of BIOS, processor, network card and disk drive, read from
   this machine at each call. Returns 0, or SHNSNError's code 9..12 for the part it cannot read. */
int machine_device(unsigned char dev[8]);

#endif
