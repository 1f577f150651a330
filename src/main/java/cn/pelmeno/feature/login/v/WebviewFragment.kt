/*
 * Shows one web page inside the login flow from its navigation arguments: the URL to load, a
 * title, and whether the title bar shows; the bar's arrow pops back.
 */
package cn.pelmeno.feature.login.v

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.navigation.fragment.findNavController
import cn.pelmeno.app.databinding.FragmentBaseWebviewBinding
import cn.pelmeno.lib.base.BaseFragment

/**
 * A web page inside login: EXTRA_URL, with the title bar (EXTRA_TITLE) when EXTRA_SHOW_TITLE.
 */
class WebviewFragment : BaseFragment() {

    private var binding: FragmentBaseWebviewBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentBaseWebviewBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val args = arguments
        // Missing arguments or a false flag leave the title bar hidden.
        binding.commonT.root.visibility = if (args?.getBoolean("EXTRA_SHOW_TITLE") == true) View.VISIBLE else View.GONE
        binding.commonT.commonTopTitle.text = args?.getString("EXTRA_TITLE").orEmpty()
        binding.commonT.commonTopRightArrow.setOnClickListener { findNavController().popBackStack() }
        // With a client set, links open inside this WebView instead of being handed to another
        // app.
        binding.webview.webViewClient = WebViewClient()
        binding.webview.loadUrl(args?.getString("EXTRA_URL").orEmpty())
    }

    override fun onDestroyView() {
        // Dropping the binding frees the views while the fragment stays on the back stack.
        binding = null
        super.onDestroyView()
    }
}
