/* Stand-in code shared by the stand-ins of DravilioSNJNI.dll and SerialNumberDLL.dll: reads facts
   of this Linux machine in place of the vendor's hardware probing (see machine.h). */
#include <dirent.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/utsname.h>
#include <unistd.h>

#include "machine.h"

unsigned int machine_hash(const void *data, size_t n, unsigned int h)
{
	const unsigned char *p = data;
	while (n--)
		h = (h ^ *p++) * 16777619u;
	return h;
}

/* Two bytes of the folded hash of n bytes at dev[pos]. */
static void put_part(unsigned char dev[8], int pos, const void *data, size_t n)
{
	unsigned int h = machine_hash(data, n, MACHINE_HASH_START);
	h ^= h >> 16;
	dev[pos] = h & 0xff;
	dev[pos + 1] = (h >> 8) & 0xff;
}

static int read_file(const char *path, char *buf, size_t size)
{
	int fd = open(path, O_RDONLY);
	int n;
	if (fd < 0)
		return -1;
	n = read(fd, buf, size);
	close(fd);
	return n;
}

int machine_device(unsigned char dev[8])
{
	char buf[256], path[512];
	struct dirent **names;
	struct utsname u;
	struct stat st;
	long cpus = sysconf(_SC_NPROCESSORS_CONF);
	int i, n, count, found = 0;

	/* BIOS: the machine's id */
	n = read_file("/etc/machine-id", buf, sizeof buf);
	if (n <= 0)
		return 9;
	put_part(dev, 0, buf, n);

	/* processor: the processor count with the machine type */
	if (cpus < 1 || uname(&u) != 0)
		return 10;
	n = snprintf(buf, sizeof buf, "%ld %s", cpus, u.machine);
	put_part(dev, 2, buf, n);

	/* network card: the address of the first card, by name, that is not the loopback */
	count = scandir("/sys/class/net", &names, NULL, alphasort);
	for (i = 0; i < count; i++) {
		if (!found && names[i]->d_name[0] != '.' && strcmp(names[i]->d_name, "lo") != 0) {
			snprintf(path, sizeof path, "/sys/class/net/%s/address", names[i]->d_name);
			n = read_file(path, buf, sizeof buf);
			if (n > 0 && strncmp(buf, "00:00:00:00:00:00", 17) != 0) {
				put_part(dev, 4, buf, n);
				found = 1;
			}
		}
		free(names[i]);
	}
	if (count >= 0)
		free(names);
	if (!found)
		return 11;

	/* disk drive: the device id of the root file system */
	if (stat("/", &st) != 0)
		return 12;
	put_part(dev, 6, &st.st_dev, sizeof st.st_dev);
	return 0;
}
