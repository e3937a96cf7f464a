/*
 * Runs a payment step inside a WebView and reacts to the view model's output. The WebView's client
 * and all observers are set up before the view model is started, so no callback or emission
 * arrives before its handler exists. Once the WebView has a size, init receives that size, the
 * WebView's user agent and the navigation argument. From then on, emissions load a 3DS URL, show
 * or fade the progress overlay, open the status screen with a string, or show an error alert that
 * pops back on dismiss.
 */
package com.ralroto.ralroto.maketransaction

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.maketransaction.data.ThreeDSUrl
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.android.synthetic.main.fragment_make_transaction.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MakeTransactionFragment : Fragment(R.layout.fragment_make_transaction) {

    /**
     * Lazy with no locking. It is first resolved from Koin when setupWebView takes references to
     * the view model's callbacks.
     */
    private val viewModel by lazy(NONE) {
        getViewModel<MakeTransactionViewModel>()
    }

    /**
     * Read from the fragment's arguments Bundle through MakeTransactionFragmentArgs.fromBundle. It
     * throws there if transactionArg is missing or null.
     */
    private val args by navArgs<MakeTransactionFragmentArgs>()

    private val stringsProvider by lazy(NONE) {
        getKoin().get<StringsProvider>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
        setupObservers()

        // The WebView's size is known only once it is laid out.
        vWebView.doOnLayout {
            // The width and height are in pixels, as reported by the laid-out WebView.
            viewModel.init(it.width, it.height, vWebView.settings.userAgentString, args.transactionArg)
        }
    }

    override fun onAttach(context: Context) {
        // Set before super.onAttach. onDetach resets it to the background colour, so the accent
        // colour only lasts while this fragment is attached.
        requireActivity().window.statusBarColor = requireActivity().color(R.color.colorAccent)

        super.onAttach(context)
    }

    override fun onDetach() {
        requireActivity().window.statusBarColor = requireActivity().color(R.color.background)

        super.onDetach()
    }

    private fun setupObservers() {
        viewModel.apply {
            observe(navigateToStatus, ::handleNavigate)
            observe(showProgress, ::handleProgress)
            observe(start3DS, ::launchUrl)
            observe(error, ::handleError)
        }
    }

    /**
     * Dismissing the alert pops this fragment off the back stack, so any error ends the flow here.
     */
    private fun handleError(error: Event<DmException>?) {
        error?.contentIfNotHandled?.also {
            showErrorAlert(it.getLocalizedMessage(stringsProvider), onDismiss = {
                findNavController().popBackStack()
            })
        }
    }

    /**
     * Each non-null ThreeDSUrl drives the WebView by loading its url.
     */
    private fun launchUrl(threeDSUrl: Event<ThreeDSUrl>?) {
        threeDSUrl?.contentIfNotHandled?.also {
            vWebView.loadUrl(it.url)
        }
    }

    /**
     * A null value is ignored. True shows the container at once, while false fades its alpha to
     * zero over FADE_OUT_DURATION milliseconds before hiding it.
     */
    private fun handleProgress(showProgress: Boolean?) {
        showProgress?.also {
            if (it) vProgressContainer.visible()
            else {
                vProgressContainer.animate().alpha(0f)
                    .setDuration(FADE_OUT_DURATION)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            // The safe call skips the change if the synthetic view lookup yields
                            // null by the time the second-long fade ends.
                            vProgressContainer?.visibility = View.GONE
                        }
                    })
            }
        }
    }

    /**
     * The string in the event becomes the status screen's navigation argument.
     */
    private fun handleNavigate(event: Event<String>?) {
        event?.contentIfNotHandled?.also {
            findNavController().navigate(
                MakeTransactionFragmentDirections.actionMakeTransactionFragmentToTransactionStatusFragment(
                    it
                )
            )
        }
    }

    private fun setupWebView() {
        vWebView.apply {
            // The client reports 3DS completion and page load back to the view model through these
            // two method references.
            webViewClient = MakeTransactionWebViewClient(
                viewModel::on3dsFinished,
                viewModel::onWebViewLoaded
            )
            // Enabled before any URL is loaded, so the first loaded page already runs scripts.
            settings.javaScriptEnabled = true
        }
    }

    private companion object {
        private const val FADE_OUT_DURATION = 1000L
    }
}
