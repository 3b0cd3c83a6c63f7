/*
 * Shows the splash layout, starts initialization in SplashViewModel and reacts to its initResult
 * LiveData. The observer is registered before initialize() is called. On SUCCESS it opens
 * MainDictionaryActivity and finishes itself. On FAIL it shows an error dialog. Back presses are
 * swallowed, so the screen stays until initialization succeeds.
 */
package com.telritra.dict.lingoes.features.splash

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.Observer
import com.telritra.core.ui.DialogHelper
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.data.model.RequestState
import com.telritra.dict.lingoes.features.base.BaseActivity
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity
import org.koin.android.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {

    private val splashViewModel by viewModel<SplashViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Only SUCCESS and FAIL act; any other state leaves the splash showing and waits for the
        // next emission.
        splashViewModel.initResult.observe(this, Observer {
            when (it.state) {
                RequestState.SUCCESS -> navigateToMain()
                // The dialog's only button is OK with a null listener, so dismissing it does not
                // call initialize() again.
                RequestState.FAIL -> DialogHelper.showDialog(this, ErrorDialogBuilder)
                else -> Unit
            }
        })
        splashViewModel.initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_splash, menu)
        return true
    }

    /**
     * A singleton implementing the function type (AlertDialog.Builder) -> Unit, so it can be
     * passed to DialogHelper.showDialog to fill in the builder.
     */
    private object ErrorDialogBuilder : (AlertDialog.Builder) -> Unit {
        override fun invoke(builder: AlertDialog.Builder) {
            showErrorMessage(builder)
        }

        private fun showErrorMessage(builder: AlertDialog.Builder) {
            builder.setMessage("An error occur. Please check your internet connection")
            builder.setPositiveButton(R.string.ok, null)
        }
    }

    private fun navigateToMain() {
        val nextActivity = Intent(this, MainDictionaryActivity::class.java)

        val flags = intent.flags
        // Launch extras are only forwarded when not relaunched from history
        if ((flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // Each forwarded extra falls back to false when the launching intent lacks it.
            nextActivity.putExtra(
                "launch_download_dict",
                intent.getBooleanExtra("launch_download_dict", false)
            )
            nextActivity.putExtra(
                "launch_upgrade_pro",
                intent.getBooleanExtra("launch_upgrade_pro", false)
            )
        }
        startActivity(nextActivity)
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    /**
     * Because super is not called, the default behaviour of finishing the activity on Back never
     * runs.
     */
    override fun onBackPressed() {
        // Back is ignored on the splash screen
    }
}
