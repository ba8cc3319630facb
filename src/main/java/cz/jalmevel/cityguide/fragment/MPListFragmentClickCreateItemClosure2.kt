package cz.jalmevel.cityguide.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MPListFragmentClickCreateItemClosure2(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, MPListFragment::class.java, "createItem", "createItem()V", 0), () -> Unit {
    override fun invoke() {
        (this.receiver as MPListFragment).createItem()
    }

}
