#!/bin/sh
# The example's database lives in memory, so there is nothing to dump: answers 0 when called with "backup".
test "$1" = backup
