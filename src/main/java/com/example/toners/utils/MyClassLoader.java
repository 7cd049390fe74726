/*
 * PathClassLoader subclass whose constructor only passes dexPath and parent through.
 */
package com.example.toners.utils;

import dalvik.system.PathClassLoader;

public class MyClassLoader extends PathClassLoader {

    public MyClassLoader(String dexPath, ClassLoader parent) {
        super(dexPath, parent);
    }
}
