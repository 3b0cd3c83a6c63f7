/*
 * Builds the app's settings screen as a vertical list of mixed setting rows, each tied to a
 * preference on prefRepo, which comes from BaseActivity. onCreate assembles the rows in display
 * order and adds the word-of-day switch only when some dictionary translates from English. It then
 * hands the list to SettingAdapter. Switch and slider callbacks write their new value straight
 * back to prefRepo. The download-folder row opens a selection dialog through
 * showChooseStorageFolder, whose callback updates the row's subtitle and redraws the list.
 */
package com.telritra.dict.lingoes.features.setting

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telritra.core.setting.AppearanceSettingItem
import com.telritra.core.setting.SettingItem
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.data.repository.DictionaryRepository
import com.telritra.dict.lingoes.features.base.BaseActivity
import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog
import kotlinx.android.synthetic.main.activity_app_setting.*
import org.koin.android.ext.android.inject
import kotlin.math.min

class AppSettingActivity : BaseActivity() {
    private val dictionaryRepo: DictionaryRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_setting)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(getString(R.string.setting))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_back)
        // The list is typed Any because it holds several unrelated row classes, and its order here
        // is the order shown on screen.
        val items = mutableListOf<Any>(
            AppearanceSettingItem(prefRepo),
            SwitchSettingItem(
                prefRepo.tapToTranslate, R.drawable.ic_tap_to_translate_white,
                R.string.tap_to_translate, R.string.tap_to_translate_content
            ) {
                prefRepo.tapToTranslate = it
            }
        )
        // The match on fromLanguage ignores case, so "english" also counts; with no dictionaries
        // any() is false and the word-of-day row is left out.
        val isSupportWordOfDay =
            dictionaryRepo.getAll().any { "English".equals(it.fromLanguage, true) }
        if (isSupportWordOfDay) {
            items.add(
                SwitchSettingItem(
                    prefRepo.wordOfDay, R.drawable.ic_word_of_day, R.string.all_word_of_day
                ) {
                    prefRepo.wordOfDay = it
                })
        }
        items.add(
            SettingItem(
                R.drawable.ic_setting_voice,
                R.string.voice_setting
            ) {
                startActivity(Intent(this, VoiceSettingActivity::class.java))
            }
        )
        items.add(
            SwitchSettingItem(
                prefRepo.autoSpeak,
                R.drawable.ic_auto_speak,
                R.string.auto_pronounce
            ) {
                prefRepo.autoSpeak = it
            }
        )
        items.add(
            DictionarySettingItem(prefRepo, dictionaryRepo.getAll())
        )
        // Each slider step is 10% of font scale, starting at 70%
        items.add(
            SliderSettingItem(13, (prefRepo.fontScale - 70) / 10, {
                prefRepo.fontScale = it * 10 + 70
            }, {
                (it * 10 + 70).toString() + "%"
            })
        )
        // Any stored value other than 2, including an unset one, is shown as cache storage; the
        // dialog below picks its preselected entry by the same rule.
        val downloadItem = SettingItem(
            R.drawable.ic_folder, R.string.download_directory,
            if (prefRepo.downloadLdFolder != 2) R.string.cache_storage else R.string.sdcard
        )
        // The click handler is attached after construction because it has to reference
        // downloadItem itself to change its subtitle.
        downloadItem.setOnClick {
            showChooseStorageFolder {
                downloadItem.subtitle = it
                // The subtitle is changed on the item object in place, so the adapter must be told
                // to rebind its rows before the new text appears.
                rcv_app_settings.adapter?.notifyDataSetChanged()
            }
        }
        items.add(downloadItem)
        items.add(
            SettingItem.createSetting(
                this, prefRepo
            )
        )
        items.add(
            SettingItem.createRate(
                this
            )
        )
        items.add(
            SettingItem.createShare(
                this
            )
        )
        items.add(
            SettingItem.createVersion(
                this, "2.4.3"
            )
        )
        rcv_app_settings.layoutManager = LinearLayoutManager(this)
        rcv_app_settings.adapter = SettingAdapter(items)
        rcv_app_settings.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        // Elevation follows the scroll offset in pixels but is capped at appbar_elevation; at the
        // top of the list the offset is 0, so the toolbar sits flat.
        rcv_app_settings.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                toolbar.elevation = min(
                    recyclerView.computeVerticalScrollOffset().toFloat(),
                    resources.getDimension(R.dimen.appbar_elevation)
                )
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow simply finishes this activity, returning to whatever screen
        // opened it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showChooseStorageFolder(callback: (subtitleRes: Int) -> Unit) {
        val list = mutableListOf<String>().apply {
            add(getString(R.string.cache_storage))
            add(getString(R.string.sdcard))
        }
        val selected = if (prefRepo.downloadLdFolder != 2) {
            getString(R.string.cache_storage)
        } else {
            getString(R.string.sdcard)
        }
        SelectItemDialog()
            .apply {
                setItems(list)
                setSelected(selected)
                // Download folder: 2 = SD card, 1 = cache storage
                setOnItemSelected { _, item ->
                    if (item == getString(R.string.sdcard)) {
                        callback(R.string.sdcard)
                        prefRepo.downloadLdFolder = 2
                    } else {
                        callback(R.string.cache_storage)
                        prefRepo.downloadLdFolder = 1
                    }
                }
            }.show(supportFragmentManager, "SelectItemDialog")
    }


}
