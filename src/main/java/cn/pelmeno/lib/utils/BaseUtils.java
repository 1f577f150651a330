/*
 * Declares an empty abstract class with no fields or methods.
 */
package cn.pelmeno.lib.utils;

public abstract class BaseUtils {
}
