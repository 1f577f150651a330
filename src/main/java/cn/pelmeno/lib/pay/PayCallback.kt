/*
 * Declares an empty payment callback interface. The shown payment code passes PayResult lambdas
 * instead.
 */
package cn.pelmeno.lib.pay

interface PayCallback {
}
