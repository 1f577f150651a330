/*
 * Hosts the login navigation graph and reacts to two EventBus events on the main thread. A close
 * event opens the main page with clearTop and finishes this activity. A bind-phone event navigates
 * to bindPhoneFragment, choosing the action from the current destination. When the destination is
 * unexpected or navigate throws, it pops back to mainLoginFragment and retries from there.
 * Registration with EventBus happens in onCreate and is undone in onDestroy.
 */
package cn.pelmeno.feature.login.v

import android.os.Bundle

import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

import cn.pelmeno.app.R
import cn.pelmeno.feature.event.CloseLoginEnterMainEvent
import cn.pelmeno.feature.event.EnterBindPhonePageEvent
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.lib.base.BaseActivity
import cn.pelmeno.lib.utils.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {
    /**
     * Set in onCreate once the NavHostFragment from the layout exists.
     */
    private lateinit var navController: NavController
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login_nav)
        // The cast throws if the layout has no fragment with this id or if that fragment has a
        // different type.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.findNavController()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCloseLoginMainEvent(ev: CloseLoginEnterMainEvent) {
        Logger.log(msg = "收到CloseLoginMainEvent")
        PageManager.openMain(clearTop = true)
        // Finishing removes the login screens, so Back from main does not return to them.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEnterBindPhonePageEvent(ev: EnterBindPhonePageEvent) {
        Logger.log(msg = "收到EnterBindPhonePageEvent,绑定手机号")
        
        // Runs in lifecycleScope, so the navigation is cancelled if the activity is destroyed
        // before the block runs.
        lifecycleScope.launch(Dispatchers.Main) {
            // 检查当前目的地
            val currentDestination = navController.currentDestination?.id
            
            // For example, an event received while on phoneLoginFragment selects
            // action_phoneLoginFragment_to_bindPhoneFragment.
            val actionId = when (currentDestination) {
                // 从MainLoginFragment导航
                R.id.mainLoginFragment -> R.id.action_mainLoginFragment_to_bindPhoneFragment
                // 从PhoneLoginFragment导航
                R.id.phoneLoginFragment -> R.id.action_phoneLoginFragment_to_bindPhoneFragment
                // 如果目的地不在预期范围内，先尝试返回到mainLoginFragment再导航
                else -> {
                    // Reached for any other destination, including a null id when the graph has no
                    // current destination.
                    Logger.log(msg = "当前目的地不在预期范围内: $currentDestination，尝试返回到 mainLoginFragment")
                    
                    // 返回到mainLoginFragment并清除后续的BackStack
                    if (navController.popBackStack(R.id.mainLoginFragment, false)) {
                        // 成功返回，使用从mainLoginFragment的导航action
                        R.id.action_mainLoginFragment_to_bindPhoneFragment
                    } else {
                        // 如果无法返回，直接导航
                        Logger.log(msg = "无法返回到 mainLoginFragment，尝试直接导航")
                        // Both branches yield the same action; only the log line tells them apart.
                        R.id.action_mainLoginFragment_to_bindPhoneFragment
                    }
                }
            }
            
            // 执行导航
            try {
                // navigate throws IllegalArgumentException when the action is not reachable from
                // the current destination.
                navController.navigate(actionId)
            } catch (e: IllegalArgumentException) {
                Logger.log(msg = "导航失败: ${e.message}, 当前目的地: $currentDestination")

                // 最后的备用方案：先返回再导航
                try {
                    // Passing false keeps mainLoginFragment itself on the stack; the call returns
                    // false if it is not in the back stack.
                    if (navController.popBackStack(R.id.mainLoginFragment, false)) {
                        navController.navigate(R.id.action_mainLoginFragment_to_bindPhoneFragment)
                    } else {
                        Logger.log(msg = "无法返回到 mainLoginFragment，导航失败")
                    }
                } catch (fallbackException: Exception) {
                    // The broad catch means a failed fallback is only logged, and the activity
                    // stays on its current page.
                    Logger.log(msg = "备用导航也失败: ${fallbackException.message}")
                }
            }
        }
    }
    
    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onResume() {
        super.onResume()
    }
}
