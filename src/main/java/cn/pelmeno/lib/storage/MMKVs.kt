/*
 * Keeps one default MMKV instance in a private field with no accessors.
 */
package cn.pelmeno.lib.storage

import com.tencent.mmkv.MMKV

object MMKVs {
    private val mmkv: MMKV = MMKV.defaultMMKV()


}
