/*
 * Checks the debug tooling: the floating debug window that the Flutter host adds, the list of
 * cases that Tests.getCases() supplies to it, the Room database and the OSS upload helper.
 * windowViews reads the views added through the window manager by way of Robolectric's shadow. tap
 * clicks a list row without any layout, so the test can drive the window directly. The upload test
 * starts the loopback backend itself, because that server is also the STS issuer and the object
 * store.
 */
package cn.pelmeno.lib

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import androidx.room.Room
import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.R
import cn.pelmeno.flutter.FlutterEntryActivity
import cn.pelmeno.lib.db.AppDatabase
import cn.pelmeno.lib.storage.SpUtils
import backend.BackendServer
import cn.pelmeno.lib.oss.OssHelper
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import ksp.TestCase
import ksp.Tests
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DebugToolsTest {
    private val app get() = MyApplication.mApp

    @After
    fun reset() = Thread.setDefaultUncaughtExceptionHandler(null)

    private fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    /**
     * performItemClick needs a row view, so one is built from the adapter for that position; no
     * layout pass is needed.
     */
    private fun tap(list: ListView, position: Int) =
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())

    @Test
    fun debugWindowListsTheCasesAndRunsThem() {
        SpUtils.agreeToPrivacy()
        // Without overlay permission the host asks for it.
        Robolectric.buildActivity(FlutterEntryActivity::class.java).setup()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)

        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(FlutterEntryActivity::class.java).setup()
        // With the permission granted, the second host adds the debug window through the window
        // manager; it is the only added view that holds fabCircle.
        val window = windowViews().single { it.findViewById<View>(R.id.fabCircle) != null }
        val list = window.findViewById<ListView>(R.id.listView)
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        assertTrue(titles.containsAll(listOf("Bugly测试", "隐藏悬浮框", "设备信息")))
        // The list has exactly one row for each case that Tests.getCases() returns.
        assertEquals(titles.size, Tests.getCases().size)

        window.findViewById<View>(R.id.fabCircle).performClick()
        tap(list, titles.indexOf("设备信息"))
        // The toast uses a custom view, so its text is read from tv_toast_content.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_content).text
        assertEquals("版本:1.0.0(1)", toast.toString())
        window.findViewById<View>(R.id.fabCircle).performClick()
        tap(list, titles.indexOf("隐藏悬浮框"))
        // Hiding removes the window's view from the window manager altogether.
        assertTrue(windowViews().none { it.findViewById<View>(R.id.fabCircle) != null })
    }

    @Test
    fun processorListsEachAnnotatedFunctionInTheLoader() {
        val window = "cn.pelmeno.lib.flow.FloatingWindowManager"
        assertEquals(
            setOf(TestCase("Bugly测试", "cn.pelmeno.lib.bugly.BuglyManager", "test"),
                TestCase("隐藏悬浮框", window, "dismiss"), TestCase("设备信息", window, "showAppInfo")),
            Tests.getCases().toSet())
    }

    @Test
    fun localDatabaseOpensWithItsTwoTables() {
        val db = Room.databaseBuilder(app, AppDatabase::class.java, "local.db").allowMainThreadQueries().build()
        val tables = mutableListOf<String>()
        // sqlite_master also lists SQLite's own tables and Room's own tables, hence containsAll
        // rather than equality.
        db.openHelper.writableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table'").use {
            while (it.moveToNext()) tables += it.getString(0)
        }
        assertTrue(tables.containsAll(listOf("users_course_remind", "users_info")))
        db.close()
    }

    @Test
    fun ossUploadPutsTheFileWithAnStsToken() = runBlocking {
        // This is checked before the test starts its backend: a file that does not exist gives no
        // URL.
        assertEquals("", OssHelper.uploadFile(File(app.cacheDir, "missing.png").path, "img/", null))
        val backend = BackendServer.start(Path.of("stubs/backend"))
        try {
            val file = File(app.cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            assertEquals("https://example-bucket.oss-cn-beijing.aliyuncs.com/img/a.png", OssHelper.uploadFile(file.path, "img/", null))
            // The object was stored path-style under bucket/key, even though the returned URL
            // names the bucket as its host.
            assertEquals(listOf<Byte>(1, 2, 3), backend.objects["example-bucket/img/a.png"]!!.toList())

            // Credentials that have run out are fetched anew before the next upload.
            backend.stsLifetimeSeconds = 2
            // The token fetched now lives 2 s. After 2.1 s of real sleep the backend, which checks
            // the wall clock, would refuse that token with 403, so the upload of b.png succeeds
            // only if the helper first fetches a new token.
            OssHelper.fetchOss()
            Thread.sleep(2100)
            assertEquals("https://example-bucket.oss-cn-beijing.aliyuncs.com/img/b.png",
                OssHelper.uploadFile(File(app.cacheDir, "b.png").apply { writeBytes(byteArrayOf(4)) }.path, "img/", null))
        } finally {
            backend.stop()
        }
    }
}
