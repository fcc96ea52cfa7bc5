package com.cytaren.proguard;

/**
 * Marks classes whose names and members must be kept as they are (JNI and SDK wrappers).
 */
public interface NonObfuscateable {
}
