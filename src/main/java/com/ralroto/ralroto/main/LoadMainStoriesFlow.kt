/*
 * Collects the stories flow the same way, mapping each emitted list into items for _stories. On
 * either success or error, the STORIES loading flag is cleared before updateItems runs.
 */
package com.ralroto.ralroto.main

import com.ralroto.ralroto.stories.main.mapToItem
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

// tag::method[]
internal suspend fun MainViewModel.loadMainStoriesFlow(isSwipeToRefresh: Boolean) {
    storiesRepository.getStories()
        .catch {
            changeLoadingStatus(MainViewModel.ItemId.STORIES.name, false, it) // <1> Обновление состояния загрузки
            updateItems(isSwipeToRefresh)
            it.printStackTrace()
        }
        .collect { stories ->
            changeLoadingStatus(MainViewModel.ItemId.STORIES.name, false)
            _stories.value = stories.map { it.mapToItem() }
            updateItems(isSwipeToRefresh)
        }
}
// end::method[]
