/*
 * Empty abstract base class; it holds no state and defines no methods.
 */
package cn.pelmeno.app;

public abstract class AppBase {
}
