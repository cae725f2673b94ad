package com.renvozo.protocol.crypto;

import java.security.SecureRandom;

/**
 * Random source of keys, labels and OTP randoms: nextInt() covers the whole int range and
 * nextInt(n) gives 0..n-1.
 */
public class Seed extends SecureRandom {
}
