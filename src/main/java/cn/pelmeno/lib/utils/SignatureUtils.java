/*
 * Declares an empty class with no fields or methods.
 */
package cn.pelmeno.lib.utils;

public class SignatureUtils {
}
