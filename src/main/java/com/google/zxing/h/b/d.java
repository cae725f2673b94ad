package com.google.zxing.h.b;

// An entry that g orders by its c() value.
interface d {
    float c();
}
