/*
 * When load runs, adds three cases to Tests, each giving a title, a class name and a no-argument
 * function to call.
 */
package ksp.gen

import ksp.TestCase
import ksp.Tests

public class TestCaseLoader {

    public fun load() {
        Tests.addCase(TestCase("Bugly测试", "cn.pelmeno.lib.bugly.BuglyManager", "test"))
        Tests.addCase(TestCase("隐藏悬浮框", "cn.pelmeno.lib.flow.FloatingWindowManager", "dismiss"))
        Tests.addCase(TestCase("设备信息", "cn.pelmeno.lib.flow.FloatingWindowManager", "showAppInfo"))

    }
}
