/*
 * Drives an onboarding pager by building a fixed list of five pages and exposing the page for the
 * current pager position. When the pager ends, it switches to a separate finish page. Building the
 * list also seeds the current item with the first page. Completing onboarding clears the
 * first-open flag in UserInfo.
 */
package com.ralroto.ralroto.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralroto.ralroto.R
import com.ralroto.ralroto.data.local.UserInfo

class OnBoardingViewModel : ViewModel() {

    enum class Screen {
        DEFAULT,
        LAST_PAGE
    }

    /**
     * Must stay declared above onBoardingItems, because createOnBoardingItems writes to it during
     * initialization and would otherwise find it null.
     */
    private val _currentItem = MutableLiveData<OnBoardingItem>()
    val onBoardingItems = createOnBoardingItems()
    val currentItem: LiveData<OnBoardingItem> = _currentItem
    private val _screen = MutableLiveData<Screen>().apply { value = Screen.DEFAULT }

    val screen: LiveData<Screen> = _screen

    /**
     * The position indexes the list directly, so position 2 shows the page built from the _5
     * resources; a position outside 0..4 throws.
     */
    fun onPageChange(position: Int) {
        _currentItem.value = onBoardingItems.value?.get(position)
    }

    fun onViewPagerFinish() {
        // Set before the item, so screen observers react before the current item becomes the
        // finish page.
        _screen.value = Screen.LAST_PAGE

        _currentItem.value = OnBoardingItem(
            R.string.onboarding_title_finish,
            R.string.onboarding_subtitle_finish,
            null,
            R.color.colorAccent,
            R.color.base_01
        )
    }

    private fun createOnBoardingItems(): LiveData<List<OnBoardingItem>> {
        val list = listOf(
            OnBoardingItem(
                R.string.onboarding_title_1,
                R.string.onboarding_subtitle_1,
                R.drawable.img_onboarding_1
            ),
            OnBoardingItem(
                R.string.onboarding_title_2,
                R.string.onboarding_subtitle_2,
                R.drawable.img_onboarding_2
            ),
                OnBoardingItem(
                R.string.onboarding_title_5,
                R.string.onboarding_subtitle_5,
                R.drawable.img_onboarding_5
                 ),
            OnBoardingItem(
                R.string.onboarding_title_3,
                R.string.onboarding_subtitle_3,
                R.drawable.img_onboarding_3
            ),

            OnBoardingItem(
                R.string.onboarding_title_4,
                R.string.onboarding_subtitle_4,
                R.drawable.img_onboarding_4
            )
        )

        _currentItem.value = list.first()

        return MutableLiveData(list)
    }

    fun completeOnBoarding() {
        UserInfo.firstOpen = false
    }

}
