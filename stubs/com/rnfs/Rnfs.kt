// Stand-in for a file-system module: the module and the read and write jobs it runs in the background.
package com.rnfs

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import java.io.File

class RNFSManager(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)

class JobResult(var bytes: ByteArray? = null) {
    var c: Exception? = null
}

class JobCallback {
    val results = ArrayList<JobResult>()

    fun a(result: JobResult) {
        results.add(result)
    }

    fun b(result: JobResult) = a(result)
}

class JobParams(val file: File, val g: JobCallback = JobCallback()) {
    val h get() = g
}

/** Reads the file into the result. */
class k_2(val a: JobParams, val b: JobResult = JobResult()) {
    companion object {
        @JvmStatic fun a(job: k_2, params: JobParams) {
            job.b.bytes = params.file.readBytes()
        }
    }
}

/** Writes the result's bytes to the file. */
class b_2(val a: JobParams, val c: JobResult) {
    companion object {
        @JvmStatic fun a(task: b_2, params: JobParams, result: JobResult) = params.file.writeBytes(result.bytes!!)
    }
}
