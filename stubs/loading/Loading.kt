// Stand-in for emoji2's metadata loader callback, which keeps the result it is given.
package loading

import common.DataRepository

open class LoaderCallback {
    var repository: DataRepository? = null
    var failure: Throwable? = null

    open fun onLoaded(repository: DataRepository) {
        this.repository = repository
    }

    open fun onFailed(throwable: Throwable) {
        failure = throwable
    }
}
