/*
 * Keeps a process-wide registry of reflected Methods grouped by class name, in which each class's
 * register rejects any entry whose key differs from the Method's own name.
 * createClassMethodRegister must run for a class before putClassMethod or findClassMethod can
 * reach it; both return null for an unregistered class. The static maps are plain HashMaps with no
 * locking.
 */
package com.volcengine.VolcApiEngine.runtime;

import androidx.annotation.Nullable;

import com.volcengine.VolcApiEngine.logger.VolcLogger;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 方法签名
 * 注册的键必须与方法名完全一致
 */
public class MethodSignature {


    private static final VolcLogger logger = VolcLogger.getInstance();

    public static class ClassMethodRegister extends HashMap<String, Method> {

        @Override
        @Nullable
        public Method put(String key, Method value) {
            // For example, put("play", m) where m.getName() is "pause" throws; a null Method
            // throws a NullPointerException here.
            if (!value.getName()
                    .equals(key)) {
                logger.error("Method name mismatch: expected %s but got %s", key, value.getName());
                throw new RuntimeException("method is " + key + " but receive signature with name " + value.getName());
            }
            logger.debug("Registering method: %s", key);
            return super.put(key, value);
        }
    }

    public static final HashMap<String, ClassMethodRegister> METHOD_HASH_MAP = new HashMap<>();

    public static ClassMethodRegister createClassMethodRegister(String className) {
        logger.info("Creating new ClassMethodRegister for class: %s", className);
        ClassMethodRegister register = new ClassMethodRegister();
        // Replaces any earlier register for the same class name, dropping the methods it held.
        METHOD_HASH_MAP.put(className, register);
        return register;
    }

    public static Method findClassMethod(String className, String methodName) {
        ClassMethodRegister classMethodRegister = METHOD_HASH_MAP.get(className);
        // An unknown class returns null without logging, unlike a missing method.
        if (classMethodRegister == null) {
            return null;
        }
        Method m = classMethodRegister.get(methodName);
        if (m == null) {
            logger.warn("Method not found: %s.%s", className, methodName);
        } else {
            logger.debug("Found method: %s.%s", className, methodName);
        }
        return m;
    }

    public static Method putClassMethod(String className, String methodName, Method method) {
        ClassMethodRegister classMethodRegister = METHOD_HASH_MAP.get(className);
        if (classMethodRegister == null) {
            return null;
        }
        // Returns the Method previously registered under that name, or null.
        return classMethodRegister.put(methodName, method);
    }
}
