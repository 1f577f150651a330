package cn.pelmeno.flutter

/**
 * flutter进入界面
 */
