/*
 * Exposes the comments of a single item. Setting itemId starts a comment fetch through
 * commentsRes, and comments republishes only successful responses that carry no error code. Every
 * property is lazy, so its LiveData is built on first access, and loading is a separate mediator
 * with no sources added here.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class MpItemViewModel : ViewModel() {
    val itemId by lazy {
        MutableLiveData<Long>()
    }

    val commentsRes: LiveData<Resource<MpCommentsRes>> by lazy {
        itemId.switchMap { urlPage ->
            if (urlPage == null) {
                AbsentLiveData.create()
            } else {
                MPItemsRepository.fetchComments(urlPage)
            }
        }
    }

    val comments by lazy {
        MediatorLiveData<MpCommentsRes>().apply {
            addSource(commentsRes) {
                // Failed or loading results, and results with an errorCode, leave the last posted
                // value in place.
                if (it.status == Status.SUCCESS && it.data?.errorCode == null) {
                    postValue(it.data)
                }
            }
        }
    }

    val loading by lazy {
        MediatorLiveData<Boolean>()
    }
}
